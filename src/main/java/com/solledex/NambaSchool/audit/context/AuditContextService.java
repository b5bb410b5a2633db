/*
 * Builds a snapshot of who is acting, for use in audit entries. It starts from a SYSTEM default
 * with user id 0 and the tenant taken from TenantContext. When the security context holds an
 * authenticated UserAccount principal, it replaces the id, login name and role. It also takes the
 * school id and tenant database name from the linked User when one exists. Any other principal
 * type, or no authentication, leaves the SYSTEM values in place.
 */
package com.solledex.NambaSchool.audit.context;

import com.solledex.NambaSchool.DB.TenantContext;
import com.solledex.NambaSchool.user.User;
import com.solledex.NambaSchool.user.UserAccount;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Service;

@Service
public class AuditContextService {

    public static class UserInfo {
        public Long userId;
        public String username;
        public String role;
        public Long schoolId;
        public String tenantId;
    }

    public UserInfo getCurrentUser() {
        UserInfo userInfo = new UserInfo();
        userInfo.userId = 0L;
        userInfo.username = "SYSTEM";
        userInfo.role = "SYSTEM";
        userInfo.tenantId = TenantContext.getCurrentTenant();

        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        if (authentication != null && authentication.isAuthenticated()
                && authentication.getPrincipal() instanceof UserAccount) {
            UserAccount account = (UserAccount) authentication.getPrincipal();

            userInfo.userId = account.getId();
            userInfo.username = account.getLoginId();
            // An account with a null role is reported as USER rather than SYSTEM.
            userInfo.role = account.getRole() != null ? account.getRole().name() : "USER";

            if (account.getUser() != null) {
                User user = account.getUser();
                // Falls back to the admin-db school id when schoolid is null; schoolId stays null
                // for SYSTEM callers and for accounts with no linked User.
                userInfo.schoolId = user.getSchoolid() != null ? user.getSchoolid() : user.getAdminDbSchoolid();

                if (user.getDbName() != null) {
                    userInfo.tenantId = user.getDbName();
                }
            }
        }

        // Reached with null only when TenantContext gave no tenant at the start and no User dbName
        // replaced it, so TenantContext is read once more.
        if (userInfo.tenantId == null) {
            userInfo.tenantId = TenantContext.getCurrentTenant();
        }

        return userInfo;
    }
}
