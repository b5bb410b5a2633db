package com.solledex.NambaSchool.studentPortal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.solledex.NambaSchool.chat.ClassSetUp;

import org.junit.jupiter.api.Test;

/** The student portal's dashboard for a placed student. */
class PortalDashboardTest extends ClassSetUp {

    @Test
    void placedStudentGetsTheDashboard() {
        SchoolClass c = schoolClass(1);
        JsonNode dashboard = call("GET", "/api/portal/dashboard/" + c.placementIds().get(0), school().token(), null).ok().data();
        assertEquals(0.0, dashboard.path("attendancePercentage").asDouble());
        assertEquals(0, dashboard.path("pendingHomeworkCount").asInt());
        assertTrue(dashboard.path("homeworks").isArray());
        assertTrue(dashboard.path("monthlyAttendance").isArray());
        assertTrue(dashboard.path("academicPerformance").isArray());
        assertTrue(dashboard.path("todayTimetable").isArray());
    }

    @Test
    void unknownPlacementIsReported() {
        Answer answer = call("GET", "/api/portal/dashboard/987654321", school().token(), null);
        assertEquals(400, answer.status());
        assertEquals("Student assignment not found", answer.message());
    }
}
