/*
 * Checks the dashboard endpoints against data written by the test itself and against direct SQL
 * counts in the school's database. The first test reads a year's dashboard, then adds a fee of
 * 1000 due today for a class and records one payment of 300. It reads the dashboard again,
 * compares the differences, and waits until both reads appear as audit rows. The second test
 * compares the admin console's current year name and class count with the tables.
 */
package com.solledex.NambaSchool.Dashboard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.solledex.NambaSchool.chat.ClassSetUp;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** The academic dashboard (counts, fees collected and pending from the decrypted amounts, today's collection) and the admin console. */
class DashboardTest extends ClassSetUp {

    private JsonNode dashboard(long yearId) {
        // Fails the test unless the answer is a success, and returns its data node.
        return call("GET", "/api/dashboard/academic-dashboard?acaId=" + yearId, school().token(), null).ok().data();
    }

    private int audits(String description) {
        // Counts audit_log rows with exactly this description; table() qualifies the name for the
        // school's database.
        return jdbc.queryForObject("SELECT COUNT(*) FROM " + table("audit_log") + " WHERE description = ?", Integer.class, description);
    }

    @Test
    void dashboardAddsUpTheYearsFeesAndLogsTheView() throws Exception {
        SchoolClass c = schoolClass(2);
        // The count is taken before the first dashboard read, so both reads made by this test are
        // counted afterwards.
        int auditsBefore = audits("Viewed Academic Dashboard Statistics");
        JsonNode before = dashboard(c.yearId());

        long category = call("POST", "/api/feescategory/save", school().token(), Map.of("categoryName", "Tuition " + unique()))
                .ok().data().path("id").asLong();
        // One fee category of 1000 for the class in the year, with a single split-up due today
        // that covers the whole 1000.
        call("POST", "/api/fees/save", school().token(), Map.of("academicId", c.yearId(), "classId", List.of(c.classId()),
                "feesCategories", List.of(Map.of("categoryId", category, "amount", 1000)), "splitups", List.of(Map.of("dueName", "Term 1",
                        "dueDate", LocalDate.now().toString(), "paymentMethod", "amount", "amount", 1000)))).ok();
        // Pays 300 in cash for the first student of the class.
        call("POST", "/api/student-payment/pay", school().token(), Map.of("studentId", c.studentIds().get(0), "acaId", c.yearId(),
                "amount", 300, "method", "CASH", "remarks", "first")).ok();

        JsonNode after = dashboard(c.yearId());
        // Values are compared as differences from the first read, so fees already in the year do
        // not matter.
        assertEquals(before.path("feesCollectedYear").asDouble() + 300, after.path("feesCollectedYear").asDouble(), 0.001);
        // With the class from schoolClass(2), 1700 is two fees of 1000 less the 300 paid.
        assertEquals(before.path("pendingFees").asDouble() + 1700, after.path("pendingFees").asDouble(), 0.001);
        // The payment was made today, so today's collection grows by the same 300.
        assertEquals(before.path("todaysCollection").asDouble() + 300, after.path("todaysCollection").asDouble(), 0.001);
        // totalStudents must equal every row of the student table, not only the students of this
        // class.
        assertEquals(jdbc.queryForObject("SELECT COUNT(*) FROM " + table("student"), Long.class), after.path("totalStudents").asLong());

        // The audit rows can appear after the response, so this polls up to 50 times at 200 ms,
        // about 10 seconds, until both views are logged.
        for (int i = 0; i < 50 && audits("Viewed Academic Dashboard Statistics") < auditsBefore + 2; i++) {
            Thread.sleep(200);
        }
        // Exactly two new rows, one for each dashboard read.
        assertEquals(auditsBefore + 2, audits("Viewed Academic Dashboard Statistics"));
    }

    @Test
    void adminConsoleShowsTheActiveYearAndCounts() {
        long yearId = academicYear();
        JsonNode console = call("GET", "/api/dashboard/admin-console-dashboard", school().token(), null).ok().data();
        // currentAcademicYear must be the stored name of the year that academicYear() gives.
        assertEquals(jdbc.queryForObject("SELECT name FROM " + table("academic_year") + " WHERE id = ?", String.class, yearId),
                console.path("currentAcademicYear").asText());
        assertEquals(jdbc.queryForObject("SELECT COUNT(*) FROM " + table("class_entity"), Long.class), console.path("totalClasses").asLong());
        // Sections are only checked not to be negative.
        assertTrue(console.path("totalSections").asLong() >= 0);
    }
}
