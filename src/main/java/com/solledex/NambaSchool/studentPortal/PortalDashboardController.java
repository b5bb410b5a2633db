/*
 * Exposes a GET endpoint under /api/portal that returns the dashboard for one student class
 * assignment. The id from the URL path goes unchanged to the service, and its wrapped response is
 * returned as is. Lombok's all-args constructor injects the service.
 */
package com.solledex.NambaSchool.studentPortal;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

import lombok.AllArgsConstructor;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/portal")
@AllArgsConstructor
public class PortalDashboardController {

    private final PortalDashboardService portalDashboardService;

    @GetMapping("/dashboard/{studentClassAssignmentId}")
    public ApplicationResponse<PortalDashboardResponse> getDashboard(
            @PathVariable Long studentClassAssignmentId) {

        return portalDashboardService.getDashboard(studentClassAssignmentId);
    }

}
