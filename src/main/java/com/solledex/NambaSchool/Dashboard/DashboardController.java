/*
 * Serves two GET endpoints under /api/dashboard that pass straight through to DashboardService and
 * return its ApplicationResponse as is, with no logic of their own.
 */
package com.solledex.NambaSchool.Dashboard;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RequestMapping("/api/dashboard")
@RestController
public class DashboardController {

    @Autowired
    private DashboardService dashboardService;

    @GetMapping("/academic-dashboard")
    public ApplicationResponse<?> getDashboard(
            @RequestParam(required = false) Long acaId) {
        // acaId is optional, so null reaches the service whenever the query parameter is absent;
        // handling that case is left to the service.
        return dashboardService.getDashboardData(acaId);
    }

    @GetMapping("/admin-console-dashboard")
    public ApplicationResponse<?> getAdminConsole() {
        return dashboardService.getAdminConsoleData();
    }
}
