/*
 * Saves one flat timetable row, reads it, lists all rows, replaces it by update and deletes it.
 * The update and the delete are checked directly in the school's time_table table. The section
 * carries a unique part so the read can match this row.
 */
package com.solledex.NambaSchool.schoolTimeTable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solledex.NambaSchool.SchoolTestBase;

import java.util.Map;

import org.junit.jupiter.api.Test;

/** The older flat timetable, /api/timetable, in the school's database. */
class TimeTableTest extends SchoolTestBase {

    @Test
    void flatTimetableRowIsSavedReadUpdatedAndDeleted() {
        String section = "A" + unique();
        // The save response isn't checked with ok(); the id is read from its data.
        long id = call("POST", "/api/timetable/save", school().token(), Map.of("section", section, "subject", "Maths",
                "startTime", "09:00", "endTime", "09:45", "dayOfWeek", "Monday", "teacherId", 5)).data().path("id").asLong();
        assertEquals(section, call("GET", "/api/timetable/findbyid?id=" + id, school().token(), null).data().path("section").asText());
        assertTrue(call("GET", "/api/timetable/findall", school().token(), null).ok().data().size() > 0);

        // The update sends every field again, not only the changed subject.
        call("POST", "/api/timetable/update?id=" + id, school().token(), Map.of("section", section, "subject", "Science",
                "startTime", "10:00", "endTime", "10:45", "dayOfWeek", "Tuesday", "teacherId", 5)).ok();
        assertEquals("Science", jdbc.queryForObject("SELECT subject FROM `" + school().dbName() + "`.time_table WHERE id = ?", String.class, id));

        // Success is judged here by HTTP status 200, and the count below shows the row is gone.
        assertEquals(200, call("DELETE", "/api/timetable/delete?id=" + id, school().token(), null).status());
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM `" + school().dbName() + "`.time_table WHERE id = ?", Integer.class, id));
    }
}
