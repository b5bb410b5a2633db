/*
 * Checks face attendance through the ADMIN's endpoints on the school's database. A teacher is
 * enrolled with a face embedding and a photo, punches are then sent by employee id, and the stored
 * attendance row is read back with SQL. Both tests make their own teacher and work on today's
 * date.
 */
package com.solledex.NambaSchool.teacherattendance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** Face enrolment at the kiosk and face punches. */
class TeacherFaceAttendanceTest extends TeacherAttendanceTestSupport {

    @Test
    void enrolledTeacherPunchesInAndOutByFace() {
        Teacher teacher = newTeacher();
        Answer enrolled = call("POST", inSchool("/api/teacher-face-attendance/enroll"), admin(), Map.of("employeeId", teacher.employeeId(),
                "faceEmbedding", "[0.12,0.53,0.91]", "photoData", "data:image/jpeg;base64,AAAA")).ok();
        assertEquals(teacher.id(), enrolled.data().path("teacherId").asLong());
        assertTrue(call("GET", inSchool("/api/teacher-face-attendance/enrolled-descriptors"), admin(), null).ok().data().toString()
                .contains("\"employeeId\":\"" + teacher.employeeId() + "\""));
        assertTrue(call("GET", inSchool("/api/teacher-face-attendance/teachers-status"), admin(), null).ok().data().toString()
                .contains(teacher.employeeId()));

        // An explicit OUT before any IN today is refused with 400.
        assertEquals(400, call("POST", inSchool("/api/teacher-face-attendance/punch"), admin(),
                Map.of("employeeId", teacher.employeeId(), "punchType", "OUT")).status(), "no punch out before a punch in");
        // With AUTO the server picks the direction. The first punch is an IN and the second an
        // OUT. A third, once the day is complete, answers ALREADY_COMPLETED instead of failing.
        Map<String, Object> punch = Map.of("employeeId", teacher.employeeId(), "punchType", "AUTO", "confidence", 0.93);
        assertEquals("IN", call("POST", inSchool("/api/teacher-face-attendance/punch"), admin(), punch).ok().data().path("punchType").asText());
        assertEquals("OUT", call("POST", inSchool("/api/teacher-face-attendance/punch"), admin(), punch).ok().data().path("punchType").asText());
        // CURDATE() is the database's date, and deleted = 0 skips removed rows, so the query finds
        // today's one live row. That row must be marked FACE_RECOGNITION and hold a check-out
        // time.
        Map<String, Object> row = jdbc.queryForMap("SELECT * FROM " + table("teacher_attendance")
                + " WHERE employee_id = ? AND attendance_date = CURDATE() AND deleted = 0", teacher.employeeId());
        assertEquals("FACE_RECOGNITION", row.get("attendance_type"));
        assertTrue(row.get("check_out_time") != null);
        assertEquals("ALREADY_COMPLETED", call("POST", inSchool("/api/teacher-face-attendance/punch"), admin(), punch).ok()
                .data().path("punchType").asText());

        // Deleting the face profile by teacher id takes the teacher out of the descriptors list.
        call("DELETE", inSchool("/api/teacher-face-attendance/profile/" + teacher.id()), admin(), null).ok();
        assertFalse(call("GET", inSchool("/api/teacher-face-attendance/enrolled-descriptors"), admin(), null).ok().data().toString()
                .contains("\"employeeId\":\"" + teacher.employeeId() + "\""));
    }

    @Test
    void punchTakesTheDaysRowWithoutCheckIn() {
        Teacher teacher = newTeacher();
        LocalDate today = LocalDate.now();
        // An ABSENT row for today with no check-in exists before the punch.
        long id = call("POST", inSchool("/api/teacher-attendance/manual"), admin(), Map.of("employeeId", teacher.employeeId(),
                "attendanceDate", today.toString(), "attendanceStatus", "ABSENT")).ok().data().path("id").asLong();
        // A punch with no punchType still comes back as IN. Today's live row keeps the id made
        // above and now holds a check-in time, so the punch filled that row instead of adding
        // another.
        assertEquals("IN", call("POST", inSchool("/api/teacher-face-attendance/punch"), admin(), Map.of("employeeId", teacher.employeeId()))
                .ok().data().path("punchType").asText());
        Map<String, Object> row = jdbc.queryForMap("SELECT * FROM " + table("teacher_attendance")
                + " WHERE employee_id = ? AND attendance_date = ? AND deleted = 0", teacher.employeeId(), today);
        assertEquals(id, ((Number) row.get("id")).longValue());
        assertNotNull(row.get("check_in_time"));
    }
}
