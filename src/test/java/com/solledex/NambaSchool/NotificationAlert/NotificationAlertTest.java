/*
 * Checks through the HTTP endpoints that a notice sent to parents of one class set-up adds one
 * unseen alert for the class's first student, both in the total count and in the NOTICE_BOARD
 * group count, and that marking that student's receiver row seen takes it off again and stamps its
 * seen time. Counts are compared with values read before the notice, not with zero, because the
 * shared school may already hold alerts for that student. A second test expects a 400 with a fixed
 * message when an unknown alert is marked seen.
 */
package com.solledex.NambaSchool.NotificationAlert;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.solledex.NambaSchool.chat.ClassSetUp;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** In-app alerts: a notice to parents gives the class's student an unseen alert, counted by type until marked seen. */
class NotificationAlertTest extends ClassSetUp {

    /**
     * The total unseen count comes back as a bare number in the response's data.
     */
    private long unread(long userId) {
        return call("GET", "/api/notifications-alert/count?id=" + userId, school().token(), null).ok().data().asLong();
    }

    private long noticeBoardCount(long userId) {
        // Scans the per-type groups for NOTICE_BOARD and falls back to 0 when that group is
        // absent, so a student with no notice alerts yet still compares as a count of zero.
        for (JsonNode group : call("GET", "/api/notifications-alert/group-count?id=" + userId, school().token(), null).ok().data()) {
            if ("NOTICE_BOARD".equals(group.path("type").asText())) {
                return group.path("count").asLong();
            }
        }
        return 0;
    }

    @Test
    void alertIsCountedByTypeUntilSeen() {
        SchoolClass c = schoolClass(1);
        long studentId = c.studentIds().get(0);
        // Baselines taken before the notice is saved, so earlier alerts for this student do not
        // upset the +1 checks.
        long before = unread(studentId);
        long beforeByType = noticeBoardCount(studentId);
        long noticeId = call("POST", "/api/notices/save", school().token(), Map.of("title", "PTA " + unique(), "description", "Meeting",
                "academicYearId", c.yearId(), "roles", List.of("PARENTS"), "isActive", true, "startDate", LocalDate.now().toString(),
                "endDate", LocalDate.now().plusDays(2).toString(), "academicClassId", List.of(c.acaId()))).ok().data().path("id").asLong();
        assertEquals(before + 1, unread(studentId));
        assertEquals(beforeByType + 1, noticeBoardCount(studentId));

        // The notice save returns only the notice id, so the receiver row is found by joining
        // receiver to alert on reference_id = notice id for this student; queryForObject fails
        // unless exactly one row matches.
        long receiverId = jdbc.queryForObject("SELECT r.id FROM " + table("notification_receiver") + " r JOIN " + table("notification_alert")
                + " a ON a.id = r.notification_id WHERE a.reference_id = ? AND r.user_id = ?", Long.class, noticeId, studentId);
        call("POST", "/api/notifications-alert/" + receiverId + "/seen", school().token(), null).ok();
        // Back to the baseline proves the seen call removed exactly this alert from the unread
        // total.
        assertEquals(before, unread(studentId));
        assertEquals(1, jdbc.queryForObject("SELECT COUNT(*) FROM " + table("notification_receiver")
                + " WHERE id = ? AND seen_time IS NOT NULL", Integer.class, receiverId));
    }

    @Test
    void markingAnUnknownAlertSeenIsRefused() {
        // An id the test expects no receiver row to have.
        Answer answer = call("POST", "/api/notifications-alert/987654321/seen", school().token(), null);
        assertEquals(400, answer.status());
        assertEquals("Notification not found", answer.message());
    }
}
