package com.solledex.NambaSchool.Notification;

import com.google.auth.oauth2.GoogleCredentials;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.messaging.FirebaseMessaging;
import com.solledex.NambaSchool.DB.TenantContext;
import com.solledex.NambaSchool.user.Role;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
public class FirebaseMessagingProvider {

    private final FirebaseSettingRepository firebaseSettingRepository;

    public FirebaseMessaging getFirebaseMessaging(Role role, Long schoolId) {
        String appType = getAppTypeFromRole(role);
        return getFirebaseMessaging(appType, schoolId);
    }

    public FirebaseMessaging getFirebaseMessaging(String appType, Long schoolId) {
        String tenantDb = TenantContext.getCurrentTenant();
        // Requests with no tenant or the super admin tenant always use the default app.
        if (tenantDb == null || tenantDb.equals("yaarky_super_admin")) {
            return getDefaultMessagingInstance();
        }

        // Cache key for the named FirebaseApp, e.g. tenant "t1", school 7, "TEACHER" gives
        // "t1_7_TEACHER"; a null school becomes "default".
        String appName = tenantDb + "_" + (schoolId != null ? schoolId : "default") + "_" + appType;
        
        try {
            FirebaseApp app = FirebaseApp.getInstance(appName);
            return FirebaseMessaging.getInstance(app);
        } catch (IllegalStateException e) {
            // App not found, try to initialize it dynamically
            // Settings are read from the super admin tenant, on another thread: this request may
            // already hold its school's connection, which switching the tenant here would not change.
            FirebaseSetting setting = CompletableFuture.supplyAsync(() -> {
                try {
                    TenantContext.setCurrentTenant("yaarky_super_admin");
                    FirebaseSetting found = null;
                    if (schoolId != null) {
                        found = firebaseSettingRepository.findByAppTypeAndSchoolId(appType, schoolId).orElse(null);
                    }
                    // A school-specific setting wins; without a school, any setting for the app type is used.
                    if (found == null && schoolId == null) {
                        // Fall back to the first setting of the app type
                        found = firebaseSettingRepository.findFirstByAppType(appType).orElse(null);
                    }
                    return found;
                } finally {
                    TenantContext.clear();
                }
            }).join();

            if (setting != null && setting.getServiceAccountJson() != null && !setting.getServiceAccountJson().isBlank()) {
                try {
                    byte[] bytes = setting.getServiceAccountJson().getBytes(StandardCharsets.UTF_8);
                    GoogleCredentials credentials = GoogleCredentials.fromStream(new ByteArrayInputStream(bytes));

                    FirebaseOptions options = FirebaseOptions.builder()
                            .setCredentials(credentials)
                            .setProjectId(setting.getProjectId())
                            .build();

                    // initializeApp throws if the name is already registered, so a parallel first
                    // call uses the app registered by the other call.
                    FirebaseApp app;
                    try {
                        app = FirebaseApp.initializeApp(options, appName);
                    } catch (IllegalStateException alreadyRegistered) {
                        app = FirebaseApp.getInstance(appName);
                    }
                    return FirebaseMessaging.getInstance(app);
                } catch (Exception ex) {
                    System.err.println("❌ Failed to initialize dynamic Firebase app: " + appName + ", falling back to default. Error: " + ex.getMessage());
                    return getDefaultMessagingInstance();
                }
            } else {
                return getDefaultMessagingInstance();
            }
        }
    }

    /**
     * Throws IllegalStateException when no default FirebaseApp has been initialized.
     */
    private FirebaseMessaging getDefaultMessagingInstance() {
        if (!FirebaseApp.getApps().isEmpty()) {
            return FirebaseMessaging.getInstance();
        }
        try {
            return FirebaseMessaging.getInstance();
        } catch (Exception e) {
            throw new IllegalStateException("Default Firebase App not initialized", e);
        }
    }

    /**
     * Only TEACHER maps to the teacher app; null and all other roles give PARENT.
     */
    private String getAppTypeFromRole(Role role) {
        if (role == Role.TEACHER) {
            return "TEACHER";
        }
        return "PARENT"; // Every other role uses the parent app
    }
}
