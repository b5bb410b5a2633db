package com.solledex.NambaSchool.NoticeBoard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.solledex.NambaSchool.chat.ClassSetUp;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

/** Notices for an audience: image, push by role, in-app alerts, lists, update and delete; the midnight expiry. */
@ExtendWith(OutputCaptureExtension.class)
class NoticeTest extends ClassSetUp {

    @Autowired
    private NoticeScheduler scheduler;

    private Map<String, Object> notice(SchoolClass c, String title, LocalDate end, List<String> roles, List<String> images) {
        return new HashMap<>(Map.of("title", title, "description", "School closed", "academicYearId", c.yearId(),
                "roles", roles, "priority", "HIGH", "isActive", true, "startDate", LocalDate.now().toString(),
                "endDate", end.toString(), "imageUrls", images, "academicClassId", List.of(c.acaId())));
    }

    private static boolean has(JsonNode list, long id) {
        for (JsonNode item : list) {
            if (item.path("id").asLong() == id) {
                return true;
            }
        }
        return false;
    }

    @Test
    void noticeReachesItsAudienceAndIsListedUpdatedAndDeleted(CapturedOutput output) throws Exception {
        SchoolClass c = schoolClass(1);
        String fcmToken = "teacher-device-" + unique();
        call("POST", "/api/user-device/save", c.teacherToken(), Map.of("fcmToken", fcmToken, "deviceType", "ANDROID")).ok();
        String image = multipart("PUT", "/api/school-registration/addprofile", school().token(),
                Map.of("file", new FilePart("holiday.png", "image/png", new byte[] {1, 2, 3}))).ok().data().path("uploadedUrl").asText();
        assertTrue(Files.exists(Path.of("target/test-uploads/yaarky", image.substring(image.lastIndexOf('/') + 1))), image);

        String title = "Holiday " + unique();
        JsonNode saved = call("POST", "/api/notices/save", school().token(),
                notice(c, title, LocalDate.now().plusDays(5), List.of("PARENTS", "TEACHER"), List.of(image))).ok().data();
        long id = saved.path("id").asLong();
        assertEquals(image, saved.path("imageUrls").path(0).asText());
        assertTrue(output.getAll().contains("FCM Notice send failed for token: " + fcmToken), "the teacher's device push was tried");
        List<Long> receivers = jdbc.queryForList("SELECT r.user_id FROM " + table("notification_receiver") + " r JOIN "
                + table("notification_alert") + " a ON a.id = r.notification_id WHERE a.reference_id = ? AND a.type = 'NOTICE_BOARD'"
                + " AND r.is_seen = false", Long.class, id);
        assertTrue(receivers.containsAll(List.of(c.studentIds().get(0), c.teacherId())), receivers.toString());

        assertTrue(has(call("GET", "/api/notices/getclasses?acaId=" + c.acaId() + "&filterType=7days", school().token(), null).ok().data(), id));
        assertTrue(has(call("GET", "/api/notices/role?role=TEACHER&filterType=24hours", school().token(), null).ok().data(), id));
        assertTrue(has(call("GET", "/api/notices/findall?acaId=" + c.yearId(), school().token(), null).ok().data(), id));
        assertTrue(has(call("GET", "/api/notices/academic-year?academicYearId=" + c.yearId(), school().token(), null).ok().data(), id));

        Map<String, Object> change = notice(c, title + " moved", LocalDate.now().plusDays(6), List.of("TEACHER"), List.of());
        call("POST", "/api/notices/update?id=" + id, school().token(), change).ok();
        JsonNode found = call("GET", "/api/notices/findbyid?id=" + id, school().token(), null).ok().data();
        assertEquals(title + " moved", found.path("title").asText());
        assertEquals(0, found.path("imageUrls").size());
        assertEquals("[\"TEACHER\"]", found.path("roles").toString());

        call("DELETE", "/api/notices/delete?id=" + id, school().token(), null).ok();
        assertEquals("error", call("GET", "/api/notices/findbyid?id=" + id, school().token(), null).body().path("status").asText());
    }

    @Test
    void midnightRunDeactivatesExpiredNoticesInEachSchool() throws Exception {
        SchoolClass c = schoolClass(0);
        long expired = call("POST", "/api/notices/save", school().token(),
                notice(c, "Old " + unique(), LocalDate.now().minusDays(1), List.of("CLIENT"), List.of())).ok().data().path("id").asLong();
        long endsToday = call("POST", "/api/notices/save", school().token(),
                notice(c, "Today " + unique(), LocalDate.now(), List.of("CLIENT"), List.of())).ok().data().path("id").asLong();

        scheduler.deactivateExpiredNotices();
        String sql = "SELECT is_active FROM " + table("notice") + " WHERE id = ?";
        assertFalse(jdbc.queryForObject(sql, Boolean.class, expired));
        assertTrue(jdbc.queryForObject(sql, Boolean.class, endsToday));
    }

    @Test
    void failedUpdateLeavesTheNoticeUnchanged() {
        SchoolClass c = schoolClass(0);
        String title = "Exam " + unique();
        long id = call("POST", "/api/notices/save", school().token(),
                notice(c, title, LocalDate.now().plusDays(3), List.of("CLIENT"), List.of())).ok().data().path("id").asLong();
        Map<String, Object> change = notice(c, title + " moved", LocalDate.now().plusDays(3), List.of("CLIENT"), List.of());
        change.put("endDate", "next week");
        assertEquals("error", call("POST", "/api/notices/update?id=" + id, school().token(), change).body().path("status").asText());
        assertEquals(title, jdbc.queryForObject("SELECT title FROM " + table("notice") + " WHERE id = ?", String.class, id));
    }

    @Test
    void noticeForAnUnknownYearIsRefusedAndUnknownNoticeReported() {
        Answer refused = call("POST", "/api/notices/save", school().token(), Map.of("title", "T", "academicYearId", 987654321L,
                "roles", List.of("CLIENT")));
        assertEquals("Error creating notice: Academic Year not found", refused.message());
        assertEquals("Error updating notice: Notice not found", call("POST", "/api/notices/update?id=987654321", school().token(),
                Map.of("title", "T")).message());
        assertEquals("Error deleting notice: Notice not found", call("DELETE", "/api/notices/delete?id=987654321", school().token(), null)
                .message());
    }
}
