package com.solledex.NambaSchool.Notification;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.solledex.NambaSchool.SchoolTestBase;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** A school's Firebase settings in the main database: save with the Android file, read, client config, download. */
class FirebaseSettingTest extends SchoolTestBase {

    @Test
    void settingsAreSavedWithTheirFileReadAndDownloaded() {
        long schoolId = call("POST", "/api/school/sign/getuserdetails", school().token(), null).ok().data().path("adminDbSchoolid").asLong();
        byte[] googleServices = ("{\"project_info\":{\"project_id\":\"demo-" + unique() + "\"}}").getBytes();
        Map<String, Object> form = new HashMap<>(Map.of("appType", "TEACHER", "projectId", "demo", "apiKey", "k",
                "authDomain", "demo.firebaseapp.com", "messagingSenderId", "1", "appId", "1:1:web:1", "serviceAccountJson", "{}",
                "googleServicesFile", new FilePart("google-services.json", "application/json", googleServices)));
        long id = multipart("POST", "/api/firebase-settings/school/" + schoolId, school().token(), form).ok().data().path("id").asLong();
        assertEquals("/firebase/school_" + schoolId + "/TEACHER/google-services.json", jdbc.queryForObject(
                "SELECT google_services_json FROM yaarky_super_admin.firebase_setting WHERE id = ?", String.class, id));

        form.put("apiKey", "k2");
        form.remove("googleServicesFile");
        assertEquals(id, multipart("POST", "/api/firebase-settings/school/" + schoolId, school().token(), form).ok().data().path("id").asLong(),
                "a second save of the same app type updates the row");

        JsonNode settings = call("GET", "/api/firebase-settings/school/" + schoolId, school().token(), null).ok().data();
        JsonNode teacherApp = null;
        for (JsonNode setting : settings) {
            teacherApp = "TEACHER".equals(setting.path("appType").asText()) ? setting : teacherApp;
        }
        assertEquals("k2", teacherApp.path("apiKey").asText());
        JsonNode client = call("GET", "/api/firebase-settings/client?appType=TEACHER&schoolId=" + schoolId, school().token(), null).ok().data();
        assertEquals("demo.firebaseapp.com", client.path("authDomain").asText());
        assertEquals("error", call("GET", "/api/firebase-settings/client?appType=PARENT&schoolId=" + schoolId, school().token(), null)
                .body().path("status").asText());

        var android = download("/api/firebase-settings/school/" + schoolId + "/download/android?appType=TEACHER", school().token());
        assertEquals(200, android.statusCode());
        assertArrayEquals(googleServices, android.body());
        assertEquals(404, download("/api/firebase-settings/school/" + schoolId + "/download/ios?appType=TEACHER", school().token()).statusCode());
    }
}
