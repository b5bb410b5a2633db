/*
 * Checks the exam result endpoints in order: save returns the new id, findall lists the unique
 * exam name, a partial update changes only details, and delete removes the row.
 */
package com.solledex.NambaSchool.classResult;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solledex.NambaSchool.SchoolTestBase;

import java.util.Map;

import org.junit.jupiter.api.Test;

class ExamResultTest extends SchoolTestBase {

    @Test
    void saveFindUpdateAndDelete() {
        String token = school().token();
        String name = "Term " + unique();
        long id = call("POST", "/api/examresult/save", token, Map.of("examName", name, "section", "A", "standard", "5", "details", "ok"))
                .ok().data().path("id").asLong();
        assertTrue(call("GET", "/api/examresult/findall", token, null).ok().data().findValuesAsText("examName").contains(name));

        call("POST", "/api/examresult/updatebyid?id=" + id, token, Map.of("details", "revised")).ok();
        var found = call("GET", "/api/examresult/findbyid?id=" + id, token, null).ok().data();
        assertEquals("revised", found.path("details").asText());
        assertEquals(name, found.path("examName").asText(), "fields left out of an update are kept");

        call("DELETE", "/api/examresult/deletebyid?id=" + id, token, null).ok();
        // A second delete of the same id is refused with a not-found message instead of
        // succeeding.
        assertEquals("Exam result id is not found", call("DELETE", "/api/examresult/deletebyid?id=" + id, token, null).message());
    }
}
