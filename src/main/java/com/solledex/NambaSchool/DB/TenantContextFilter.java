/*
 * Servlet filter that sets the tenant database in TenantContext for each request and clears it in
 * finally, so a reused thread carries no tenant into the next request. Without a bearer token, a
 * non-numeric schoolId parameter chooses the tenant; with a bearer token the user's details from
 * AuthenticationService decide it; otherwise the default database is used.
 */
package com.solledex.NambaSchool.DB;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;
import com.solledex.NambaSchool.authentication.AuthenticationService;
import com.solledex.NambaSchool.authentication.UserResponse;
import com.solledex.NambaSchool.user.Role;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;

import java.io.IOException;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class TenantContextFilter implements Filter {

     private final AuthenticationService authenticationService;

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        try {
            HttpServletRequest httpRequest = (HttpServletRequest) request;


            String dbname = "yaarky_super_admin"; // default and for admin use this

            String schoolId = httpRequest.getParameter("schoolId");
            String authHeader = httpRequest.getHeader("Authorization");


            boolean hasBearer = authHeader != null && authHeader.startsWith("Bearer ");
            // With schoolId=school_a and no bearer token the tenant is school_a, taken as given;
            // schoolId=42 is digits only and falls through to the default.
            if (!hasBearer && schoolId != null && !schoolId.trim().isEmpty() && !schoolId.matches("\\d+")) {
                // If schoolId param exists and is not just a number
                TenantContext.setCurrentTenant(schoolId);
                System.out.println("Tenant set from request parameter: " + schoolId);

            } else if (authHeader != null && authHeader.startsWith("Bearer ")) {
                // Drops the 7 characters of "Bearer "; substring never returns null, so the check
                // below always passes.
                String token = authHeader.substring(7);
                String email = token;


             if (email != null) {
                     // The whole header, prefix included, goes to getUserDetails; its data is used
                     // without a null check.
                     ApplicationResponse<UserResponse> user = authenticationService.getUserDetails(authHeader);

                    // If user is admin → force dbname, unless schoolId names the admin's own school database
                  UserResponse userData = user.getData();
                    // An admin goes to the default database unless schoolId equals their own
                    // dbName: with dbName school_a, schoolId=school_a selects school_a, and any
                    // other value or none selects the default.
                    if (Role.ADMIN.equals(userData.getRole()) && (schoolId == null || !schoolId.equals(userData.getDbName()))) {
                        TenantContext.setCurrentTenant(dbname);
                        System.out.println("Admin/Superadmin login - using main DB");
                    } else {
                        String tenant = userData.getDbName();
                        TenantContext.setCurrentTenant(tenant);
                        System.out.println("Tenant set from token: " + tenant);
                    }

                }
            } else {
                // Neither schoolId nor valid token, fallback to dbname
                System.out.println("No token or url provided. Setting default DB: " + dbname);
                TenantContext.setCurrentTenant(dbname);
            }

            // The chain runs inside the try, so the tenant is cleared only after all later filters
            // and the handler have finished.
            chain.doFilter(request, response);

        } finally {
            TenantContext.clear();
        }
    }
}
