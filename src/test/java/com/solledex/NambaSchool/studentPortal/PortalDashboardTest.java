/*
 * Sets up a class with one placed student, records attendance and a homework due tomorrow, and
 * reads the student portal's dashboard for that placement. Further tests check that a class with
 * its academic year removed still gets a dashboard, and that an unknown placement gives a 400 with
 * a message.
 */
package com.solledex.NambaSchool.studentPortal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.solledex.NambaSchool.chat.ClassSetUp;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** The student portal's dashboard for a placed student: attendance, pending homework, marks, timetable. */
class PortalDashboardTest extends ClassSetUp {

    @Test
    void placedStudentGetsTheDashboardWithAttendanceAndHomework() {
        SchoolClass c = schoolClass(1);
        // The dashboard is keyed by the placement id, not the student id, so both are taken from
        // the class at index 0.
        long studentId = c.studentIds().get(0);
        String token = school().token();
        // One attendance row is saved for today with status PRESENT, marked by the class's
        // teacher.
        call("POST", "/api/attendance/save", token, Map.of("academicClassAssignmentId", c.acaId(), "date", LocalDate.now().toString(),
                "markedBy", c.teacherId(), "attendances", List.of(Map.of("studentId", studentId, "status", "PRESENT")))).ok();
        // A subject is created first, because the homework must name one.
        long subjectId = call("POST", "/api/subject/save", token, Map.of("subjects", List.of(Map.of("subjectName", "Maths " + unique(),
                "subjectcode", "M" + unique())))).ok().data().path(0).path("id").asLong();
        String title = "Sums " + unique();
        // A due date of today plus one day is what makes the dashboard label the homework
        // "Tomorrow".
        call("POST", "/api/homework/save", token, Map.of("title", title, "taskType", "HOMEWORK", "academicClassId", c.acaId(),
                "subjectId", subjectId, "dueDate", LocalDate.now().plusDays(1).toString(), "description", "Page 5", "isActive", true)).ok();

        JsonNode dashboard = call("GET", "/api/portal/dashboard/" + c.placementIds().get(0), token, null).ok().data();
        assertEquals(50.0, dashboard.path("attendancePercentage").asDouble(), "present in the morning only: a half day counts half");
        assertEquals(1, dashboard.path("pendingHomeworkCount").asInt());
        assertEquals(title, dashboard.path("homeworks").path(0).path("desc").asText());
        assertEquals("Tomorrow", dashboard.path("homeworks").path(0).path("due").asText());
        // No marks were recorded, so the performance list is empty, while the timetable is still
        // returned as an array.
        assertEquals(0, dashboard.path("academicPerformance").size());
        assertTrue(dashboard.path("todayTimetable").isArray());
    }

    @Test
    void aClassWithoutAnAcademicYearStillGetsTheDashboard() {
        SchoolClass c = schoolClass(1);
        // The class's academic year is cleared straight in the database. The dashboard must still
        // answer, with no performance entries.
        jdbc.update("UPDATE " + table("academic_class_assignment") + " SET academic_year_id = NULL WHERE id = ?", c.acaId());
        JsonNode dashboard = call("GET", "/api/portal/dashboard/" + c.placementIds().get(0), school().token(), null).ok().data();
        assertEquals(0, dashboard.path("academicPerformance").size());
    }

    @Test
    void unknownPlacementIsReported() {
        // 987654321 serves as a placement id that is not expected to exist; the answer must be a
        // 400 with the exact message.
        Answer answer = call("GET", "/api/portal/dashboard/987654321", school().token(), null);
        assertEquals(400, answer.status());
        assertEquals("Student assignment not found", answer.message());
    }
}
