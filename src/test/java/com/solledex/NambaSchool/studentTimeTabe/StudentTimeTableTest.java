/*
 * Exercises one row of the weekly timetable grid over HTTP through its whole life: save, read back
 * by id and in the list, update, then delete. The delete is then checked directly in the school's
 * own database table.
 */
package com.solledex.NambaSchool.studentTimeTabe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solledex.NambaSchool.SchoolTestBase;

import java.util.Map;

import org.junit.jupiter.api.Test;

/** The weekly timetable grid, /api/studenttimetable, in the school's database. */
class StudentTimeTableTest extends SchoolTestBase {

    @Test
    void gridRowIsSavedReadUpdatedAndDeleted() {
        // A unique subject name lets the read-back tell this row apart from grid rows saved by
        // other tests.
        String subject = "Maths" + unique();
        long id = call("POST", "/api/studenttimetable/save", school().token(), Map.of("time", "09:00", "endtime", "09:45",
                "monday", subject, "tuesday", "Science")).ok().data().path("id").asLong();
        assertEquals(subject, call("GET", "/api/studenttimetable/findbyid?id=" + id, school().token(), null).ok().data().path("monday").asText());
        assertTrue(call("GET", "/api/studenttimetable/findall", school().token(), null).ok().data().size() > 0);

        // The update body sets a new time, changes Monday to Art and fills Friday, so the read
        // below shows whether the update took effect.
        call("POST", "/api/studenttimetable/updatebyid?id=" + id, school().token(), Map.of("time", "10:00", "endtime", "10:45",
                "monday", "Art", "friday", "Music")).ok();
        assertEquals("Music", call("GET", "/api/studenttimetable/findbyid?id=" + id, school().token(), null).ok().data().path("friday").asText());

        call("DELETE", "/api/studenttimetable/deletebyid?id=" + id, school().token(), null).ok();
        // The count of rows with this id in the school's schema must be zero, so the delete is
        // checked in the table itself and not only through the API.
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM `" + school().dbName() + "`.student_time_table WHERE id = ?", Integer.class, id));
    }
}
