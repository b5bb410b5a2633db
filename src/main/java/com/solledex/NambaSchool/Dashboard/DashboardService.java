/*
 * Contract the controller calls for the academic and admin-console dashboard payloads, each
 * wrapped in an ApplicationResponse.
 */
package com.solledex.NambaSchool.Dashboard;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

public interface DashboardService {
    /**
     * Receives null when the request omits acaId.
     */
    ApplicationResponse<?> getDashboardData(Long providedAcaId);
    ApplicationResponse<?> getAdminConsoleData();

}
