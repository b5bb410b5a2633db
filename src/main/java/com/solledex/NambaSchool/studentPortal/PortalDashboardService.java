/*
 * Declares how callers fetch one student's dashboard by id, wrapped in an ApplicationResponse.
 */
package com.solledex.NambaSchool.studentPortal;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

public interface PortalDashboardService {
    ApplicationResponse<PortalDashboardResponse> getDashboard(Long studentId);
}
