/*
 * Checks the holiday calendar through one admin round trip: add a holiday, get a second one on the
 * same date refused, move it to the next day, find it in the school account's listing, then delete
 * it.
 */
package com.solledex.NambaSchool.teacherattendance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.jupiter.api.Test;

/** The school's holiday calendar. */
class SchoolHolidayTest extends TeacherAttendanceTestSupport {

    @Test
    void adminAddsUpdatesListsAndDeletesHolidays() {
        // A random date up to about 82 years past 2100 keeps repeated runs from colliding on the
        // one-holiday-per-date rule.
        LocalDate date = LocalDate.of(2100, 1, 1).plusDays(ThreadLocalRandom.current().nextInt(30000));
        String name = "Founders Day " + unique();
        long id = call("POST", inSchool("/api/school-holidays"), admin(),
                Map.of("holidayName", name, "holidayDate", date.toString(), "holidayType", "SCHOOL_HOLIDAY")).ok().data().path("id").asLong();
        assertEquals(400, call("POST", inSchool("/api/school-holidays"), admin(),
                Map.of("holidayName", "Other", "holidayDate", date.toString(), "holidayType", "SCHOOL_HOLIDAY")).status(),
                "one holiday a date");

        Answer updated = call("PUT", inSchool("/api/school-holidays/" + id), admin(),
                Map.of("holidayName", name + " (moved)", "holidayDate", date.plusDays(1).toString(), "holidayType", "FESTIVAL_HOLIDAY")).ok();
        assertEquals(date.plusDays(1).toString(), updated.data().path("holidayDate").asText());
        assertTrue(call("GET", "/api/school-holidays", school().token(), null).ok().data().toString().contains(name + " (moved)"));

        call("DELETE", inSchool("/api/school-holidays/" + id), admin(), null).ok();
        // The original name is a prefix of the moved name, so this also shows the updated holiday
        // is gone.
        assertFalse(call("GET", "/api/school-holidays", school().token(), null).ok().data().toString().contains(name));
    }
}
