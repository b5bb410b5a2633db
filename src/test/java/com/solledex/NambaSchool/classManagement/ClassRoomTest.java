/*
 * Runs one classroom record through its endpoints with the shared school's token, using a unique
 * standard so that findall can be searched for it.
 */
package com.solledex.NambaSchool.classManagement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solledex.NambaSchool.SchoolTestBase;

import java.util.Map;

import org.junit.jupiter.api.Test;

/** Classroom records: save, find, partial update, delete. */
class ClassRoomTest extends SchoolTestBase {

    @Test
    void classroomIsSavedFoundUpdatedAndDeleted() {
        String standard = "5-" + unique();
        long id = call("POST", "/api/classroom/save", school().token(), Map.of("section", "A", "standard", standard, "studentId", 10, "teacherId", 3))
                .ok().data().path("id").asLong();
        assertTrue(array(call("GET", "/api/classroom/findall", school().token(), null).ok().data()).findValuesAsText("standard").contains(standard));

        // The update sends only section; the read that follows shows standard was kept.
        call("POST", "/api/classroom/updatebyid?id=" + id, school().token(), Map.of("section", "B")).ok();
        Answer found = call("GET", "/api/classroom/findbyid?id=" + id, school().token(), null).ok();
        assertEquals("B", found.data().path("section").asText());
        assertEquals(standard, found.data().path("standard").asText());

        call("DELETE", "/api/classroom/deletebyid?id=" + id, school().token(), null).ok();
        // After the delete, the same id is answered with status error.
        assertEquals("error", call("GET", "/api/classroom/findbyid?id=" + id, school().token(), null).body().path("status").asText());
    }
}
