package com.solledex.NambaSchool.Notification;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.firebase.FirebaseApp;
import com.solledex.NambaSchool.DB.TenantContext;
import com.solledex.NambaSchool.SchoolTestBase;

import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

/**
 * A device token registered for the logged-in user, and the test push to it: the school's app is built from its Firebase
 * settings and the message is sent; Google can't be reached here (the token address is a closed local port), so the send fails.
 */
@ExtendWith(OutputCaptureExtension.class)
class PushDeviceTest extends SchoolTestBase {

    @Autowired
    private UserDeviceService userDeviceService;

    private static String serviceAccount() throws Exception {
        var generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        String key = "-----BEGIN PRIVATE KEY-----\n" + Base64.getMimeEncoder(64, "\n".getBytes())
                .encodeToString(generator.generateKeyPair().getPrivate().getEncoded()) + "\n-----END PRIVATE KEY-----\n";
        ObjectNode json = JSON.createObjectNode().put("type", "service_account").put("project_id", "demo-push")
                .put("private_key_id", "k1").put("private_key", key).put("client_email", "push@demo-push.iam.gserviceaccount.com")
                .put("client_id", "1").put("token_uri", "http://127.0.0.1:1/token");
        return json.toString();
    }

    @Test
    void registeredDeviceGetsTheTestPushThroughItsSchoolsApp(CapturedOutput output) throws Exception {
        long schoolId = call("POST", "/api/school/sign/getuserdetails", school().token(), null).ok().data().path("adminDbSchoolid").asLong();
        multipart("POST", "/api/firebase-settings/school/" + schoolId, school().token(), new HashMap<>(Map.of("appType", "PARENT",
                "projectId", "demo-push", "apiKey", "k", "authDomain", "demo-push.firebaseapp.com", "messagingSenderId", "1",
                "appId", "1:1:web:1", "serviceAccountJson", serviceAccount()))).ok();

        String token = "device-" + unique();
        call("POST", "/api/user-device/save", school().token(), Map.of("fcmToken", token, "deviceType", "ANDROID")).ok();
        call("POST", "/api/user-device/save", school().token(), Map.of("fcmToken", token)).ok();
        Map<String, Object> device = jdbc.queryForMap("SELECT role, school_id, device_type, is_active FROM `" + school().dbName()
                + "`.user_device WHERE fcm_token = ?", token);
        assertEquals("CLIENT", device.get("role"));
        assertEquals(schoolId, ((Number) device.get("school_id")).longValue());
        assertEquals("WEB", device.get("device_type"), "a second save updates the same device");

        Answer push = call("POST", "/api/school/sign/send?token=" + token, school().token(), null);
        assertEquals(500, push.status(), push.body()::toString);
        assertTrue(output.getAll().contains("com.google.firebase.messaging.FirebaseMessagingException"), "the send was tried and logged");
        String app = school().dbName() + "_" + schoolId + "_PARENT";
        assertTrue(FirebaseApp.getApps().stream().anyMatch(a -> a.getName().equals(app)), "the school's app was built: " + app);

        multipart("POST", "/api/firebase-settings/school/" + schoolId, school().token(), new HashMap<>(Map.of("appType", "PARENT",
                "projectId", "demo-push-2", "apiKey", "k", "authDomain", "demo-push.firebaseapp.com", "messagingSenderId", "1",
                "appId", "1:1:web:1", "serviceAccountJson", serviceAccount()))).ok();
        call("POST", "/api/school/sign/send?token=" + token, school().token(), null);
        assertEquals("demo-push-2", FirebaseApp.getInstance(app).getOptions().getProjectId(), "the app was built anew from the saved settings");
    }

    @Test
    void aTokenRegisteredByTwoUsersIsDeactivatedForBoth() {
        String token = "device-" + unique();
        String sql = "INSERT INTO `" + school().dbName() + "`.user_device (user_id, role, fcm_token, is_active) VALUES (?, 'PARENTS', ?, true)";
        jdbc.update(sql, school().userId(), token);
        jdbc.update(sql, school().userId() + 1, token);
        TenantContext.setCurrentTenant(school().dbName());
        try {
            userDeviceService.deactivateToken(token);
        } finally {
            TenantContext.clear();
        }
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM `" + school().dbName() + "`.user_device WHERE fcm_token = ? AND is_active",
                Integer.class, token));
    }

    @Test
    void testPushWithoutASchoolSettingUsesTheFirstOfSeveralForItsAppType() throws Exception {
        long other = 1_000_000_000L + Long.parseLong(unique()); // two schools of no test run
        String sql = "INSERT INTO yaarky_super_admin.firebase_setting (app_type, school_id, project_id, service_account_json) VALUES ('PARENT', ?, 'demo-push', ?)";
        jdbc.update(sql, other, serviceAccount());
        jdbc.update(sql, other + 1, serviceAccount());
        try {
            Answer push = call("POST", "/api/school/sign/send?token=unknown-" + unique(), school().token(), null);
            assertEquals(500, push.status(), push.body()::toString);
            String app = school().dbName() + "_default_PARENT";
            assertTrue(FirebaseApp.getApps().stream().anyMatch(a -> a.getName().equals(app)), "an app was built from the first setting");
        } finally {
            jdbc.update("DELETE FROM yaarky_super_admin.firebase_setting WHERE school_id IN (?, ?)", other, other + 1);
        }
    }

    @Test
    void testPushForASchoolWithoutItsOwnSettingUsesNoOtherSchoolsSetting() throws Exception {
        long other = 1_000_000_000L + Long.parseLong(unique());
        jdbc.update("INSERT INTO yaarky_super_admin.firebase_setting (app_type, school_id, project_id, service_account_json) VALUES ('PARENT', ?, 'demo-push', ?)",
                other, serviceAccount());
        String token = "device-" + unique();
        jdbc.update("INSERT INTO `" + school().dbName() + "`.user_device (user_id, role, school_id, device_type, fcm_token, is_active)"
                + " VALUES (?, 'CLIENT', ?, 'ANDROID', ?, true)", school().userId(), other + 1, token);
        try {
            call("POST", "/api/school/sign/send?token=" + token, school().token(), null);
            String app = school().dbName() + "_" + (other + 1) + "_PARENT";
            assertFalse(FirebaseApp.getApps().stream().anyMatch(a -> a.getName().equals(app)), "no app was built from another school's setting");
        } finally {
            jdbc.update("DELETE FROM yaarky_super_admin.firebase_setting WHERE school_id = ?", other);
        }
    }

    @Test
    void deviceWithoutTokenIsRefused() {
        assertEquals("FCM token is missing",
                call("POST", "/api/user-device/save", school().token(), Map.of("deviceType", "ANDROID")).message());
    }
}
