/*
 * Authenticates each request from a bearer token before Spring Security's access rules are
 * applied. The token's database name sets the tenant first, then the account named by the token is
 * loaded and the token is checked against it. For accounts without an admin role, a single-session
 * rule is applied using the school's setting from the central registry. On success the account
 * becomes the request's authentication. Token and lookup failures write a 401 JSON body and stop
 * the chain. Requests without a bearer header pass through unauthenticated.
 */
package com.solledex.NambaSchool.security;

import com.solledex.NambaSchool.DB.TenantContext;
import com.solledex.NambaSchool.schoolregistration.SchoolRegistrationRepository;
import com.solledex.NambaSchool.user.UserAccount;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import lombok.RequiredArgsConstructor;

import org.springframework.core.annotation.Order;
import org.springframework.http.HttpStatus;
import org.springframework.lang.NonNull;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.security.web.authentication.WebAuthenticationDetailsSource;
import org.springframework.stereotype.Component;
import org.springframework.web.filter.OncePerRequestFilter;

@Component
@Order(2)
@RequiredArgsConstructor
public class JwtAuthonticationFilter extends OncePerRequestFilter {

    private final JwtService jwtService;

    private final UserDetailsService userDetailsService;

    /**
     * Used only for the single-session check, which reads the school record from the super admin
     * tenant.
     */
    private final SchoolRegistrationRepository schoolRegistrationRepository;

    @Override
    protected void doFilterInternal(
            @NonNull HttpServletRequest request,
            @NonNull HttpServletResponse response,
            @NonNull FilterChain filterChain
    ) throws ServletException, IOException {

        final String authHeader = request.getHeader("Authorization");

        System.out.println("AUTH HEADER PRESENT : " + (authHeader != null));

        if (authHeader == null
                || !authHeader.startsWith("Bearer ")) {

            // With no bearer header the request continues without authentication, so it only
            // succeeds on paths that SecurityConfig leaves open.
            filterChain.doFilter(request, response);
            return;
        }

        // Strips the 7-character "Bearer " prefix; for example "Bearer abc.def.ghi" gives
        // "abc.def.ghi".
        final String jwt =
                authHeader.substring(7);

        final String username;

        try {

            // =========================================================
            // SET TENANT FIRST (Gives us DB context before querying)
            // =========================================================
            String dbName =
                    jwtService.extractDbName(jwt);

            // Missing or super admin database names fall back to the super admin database
            if (dbName == null || dbName.isBlank() || "yaarky_super_admin".equalsIgnoreCase(dbName)) {
                // Because the comparison ignores case, a name in upper case is also replaced by
                // the lowercase super admin name.
                dbName = "yaarky_super_admin";
            }

            System.err.println("JWT DB NAME : " + dbName);

            TenantContext.setCurrentTenant(dbName);

            System.err.println("TENANT SET : " + TenantContext.getCurrentTenant());

            username =
                    jwtService.extraceUserName(jwt);

            System.err.println("JWT USERNAME : " + username);
        }

        catch (Exception e) {

            // Any exception while reading the database name or username ends the request here with
            // 401, and the chain is not continued.
            handleInvalidToken(response);
            return;
        }

        // Skipped when the token carries no username or an earlier filter already authenticated
        // the request; the request then continues without changes here.
        if (username != null
                && SecurityContextHolder
                .getContext()
                .getAuthentication() == null) {

            UserDetails userDetails;
            try {
                userDetails =
                        userDetailsService.loadUserByUsername(username);
            } catch (UsernameNotFoundException e) {
                // Only UsernameNotFoundException is caught here, so an account missing from the
                // tenant gives 401; other lookup exceptions propagate out of the filter.
                handleInvalidToken(response);
                return;
            }

            // If the token is not valid for this account nothing is set, the request continues
            // unauthenticated, and protected paths are then refused by the entry point.
            if (jwtService.isTokenValid(jwt, userDetails)) {

                boolean tokenMatches = false;

                // Any role name containing ADMIN skips the session check. Otherwise a token equal
                // to the account's stored current token passes, and any other token passes unless
                // the school has single-session enabled.
                if (userDetails instanceof UserAccount userAccount) {
                    if (userAccount.getRole() != null
                        && (userAccount.getRole().name().contains("ADMIN") || userAccount.getRole().name().contains("SUPERADMIN"))) {
                        // Admins & SuperAdmins can have multiple concurrent sessions
                        tokenMatches = true;
                    } else if (jwt.equals(userAccount.getCurrentToken())) {
                        tokenMatches = true;
                    } else {
                        // Check the school's single-session setting
                        Long schoolId = null;
                        // The admin-database school id is preferred, and the plain school id is
                        // used only when that is null.
                        if (userAccount.getUser() != null) {
                            schoolId = userAccount.getUser().getAdminDbSchoolid();
                            if (schoolId == null) {
                                schoolId = userAccount.getUser().getSchoolid();
                            }
                        }

                        // Example: an account with school id 5, single-session enabled and a
                        // different stored token leaves tokenMatches false and gets 401; an
                        // account with no user or no school id is let through.
                        if (schoolId != null) {
                            // Save current tenant
                            String originalTenant = com.solledex.NambaSchool.DB.TenantContext.getCurrentTenant();
                            try {
                                // Switch to super_admin tenant to read SchoolRegistration from central registry
                                com.solledex.NambaSchool.DB.TenantContext.setCurrentTenant("yaarky_super_admin");
                                java.util.Optional<com.solledex.NambaSchool.schoolregistration.SchoolRegistration> schoolOpt =
                                        schoolRegistrationRepository.findById(schoolId);

                                if (schoolOpt.isPresent()) {
                                    Boolean singleSession = schoolOpt.get().getSingleSessionEnabled();
                                    if (singleSession == null || !singleSession) {
                                        // Single session NOT enabled -> multiple logins allowed!
                                        tokenMatches = true;
                                    }
                                } else {
                                    // School not found, allow
                                    tokenMatches = true;
                                }
                            } catch (Exception e) {
                                System.err.println("Error reading singleSessionEnabled from school: " + e.getMessage());
                                // A failure reading the registry does not block the request: the
                                // token is accepted and the error is only printed.
                                tokenMatches = true;
                            } finally {
                                // Restore original tenant context
                                com.solledex.NambaSchool.DB.TenantContext.setCurrentTenant(originalTenant);
                            }
                        } else {
                            // No school context, allow
                            tokenMatches = true;
                        }
                    }
                } else {
                    // Account objects of any other type skip the session check entirely.
                    tokenMatches = true;
                }

                if (!tokenMatches) {
                    System.err.println("JWT AUTH FAILED: TOKEN MISMATCH OR LOGGED OUT");
                    handleInvalidToken(response);
                    return;
                }

                // The credentials slot is null because the token, not a password, proved identity;
                // authorities come from the loaded account.
                UsernamePasswordAuthenticationToken authToken =
                        new UsernamePasswordAuthenticationToken(
                                userDetails,
                                null,
                                userDetails.getAuthorities()
                        );

                authToken.setDetails(
                        new WebAuthenticationDetailsSource()
                                .buildDetails(request)
                );

                // Held in the security context for this request only; with the stateless policy in
                // SecurityConfig it is not kept in an HTTP session.
                SecurityContextHolder
                        .getContext()
                        .setAuthentication(authToken);

                System.err.println("JWT AUTH SUCCESS");
            }
        }

        // Reached both after a successful authentication and when the request is left
        // unauthenticated.
        filterChain.doFilter(request, response);
    }

    /**
     * Writes a fixed 401 response with the JSON body {"data":{"Message":...}}. Every caller
     * returns right after it, so no later filter or controller runs.
     */
    private void handleInvalidToken(
            HttpServletResponse response
    ) throws IOException {

        response.setStatus(
                HttpStatus.UNAUTHORIZED.value()
        );

        response.setContentType("application/json");

        response.getWriter().write(
                "{"
                        + "\"data\":"
                        + "{"
                        + "\"Message\":"
                        + "\"Token Authentication Failed !!\""
                        + "}"
                        + "}"
        );
    }
}
