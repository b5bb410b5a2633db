/*
 * Tests the class result endpoints, whose save and update derive total, percentage, grade and pass
 * or fail from five subject marks. Every record gets a unique name and roll number, so searches by
 * name or roll number find only this test's rows.
 */
package com.solledex.NambaSchool.classResultReport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.solledex.NambaSchool.SchoolTestBase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ClassResultTest extends SchoolTestBase {

    /**
     * A HashMap, so a test can remove a mark; english 85, maths 95, science 88 and socialScience
     * 80 are fixed, and only tamil varies.
     */
    private Map<String, Object> result(String name, String roll, long tamil) {
        return new HashMap<>(Map.of("studentName", name, "rollNumber", roll, "section", "A", "studentRank", "1",
                "tamil", tamil, "english", 85, "maths", 95, "science", 88, "socialScience", 80));
    }

    @Test
    void saveComputesResultAndIsFoundUpdatedAndDeleted() {
        String token = school().token();
        String id = unique();
        JsonNode saved = call("POST", "/api/classresult/save", token, result("Anu" + id, "5A" + id, 90)).ok().data();
        // With tamil 90 the total is 90+85+95+88+80 = 438 and the percentage is 438 / 5 = 87.6,
        // graded A and Pass.
        assertEquals(438, saved.path("totalMarks").asLong());
        assertEquals(87.6, saved.path("percentage").asDouble());
        assertEquals("A", saved.path("grade").asText());
        assertEquals("Pass", saved.path("passORfail").asText());
        long resultId = saved.path("id").asLong();

        assertTrue(call("GET", "/api/classresult/findall", token, null).ok().data().findValuesAsText("rollNumber").contains("5A" + id));
        assertEquals("Anu" + id, call("GET", "/api/classresult/rollnumber?rollNumber=5A" + id, token, null).ok().data().path("studentName").asText());
        // A second record with the same name and another roll number; the name search lists both,
        // in save order.
        call("POST", "/api/classresult/save", token, result("Anu" + id, "6A" + id, 70)).ok();
        assertEquals(List.of("5A" + id, "6A" + id), call("GET", "/api/classresult/name?studentName=Anu" + id, token, null).ok().data()
                .findValuesAsText("rollNumber"), "both students of the name are found");
        // Lowering tamil to 30 gives 378 and 75.6 percent, grade B, and Fail because one subject
        // is below the pass mark.
        call("POST", "/api/classresult/updatebyid?id=" + resultId, token, Map.of("section", "B", "tamil", 30)).ok();
        JsonNode found = call("GET", "/api/classresult/findbyid?id=" + resultId, token, null).ok().data();
        assertEquals("B", found.path("section").asText());
        assertEquals(List.of("378", "75.6", "B", "Fail"), List.of(found.path("totalMarks").asText(), found.path("percentage").asText(),
                found.path("grade").asText(), found.path("passORfail").asText()), "update recomputes the result; findbyid shows it");
        call("DELETE", "/api/classresult/deletebyid?id=" + resultId, token, null).ok();
        assertEquals("ClassResult is not found", call("GET", "/api/classresult/findbyid?id=" + resultId, token, null).message());
    }

    @Test
    void aSubjectBelowPassMarksFailsAndAMissingMarkIsRefused() {
        String token = school().token();
        String id = unique();
        // Tamil 30 with the other marks fixed gives 378 and 75.6 percent: the grade follows the
        // percentage, B, while the one low subject makes the result Fail.
        JsonNode failed = call("POST", "/api/classresult/save", token, result("Ben" + id, "5B" + id, 30)).ok().data();
        assertEquals("Fail", failed.path("passORfail").asText());
        assertEquals("B", failed.path("grade").asText());

        Map<String, Object> missing = result("Cal" + id, "5C" + id, 90);
        // Without maths the save is refused with status error.
        missing.remove("maths");
        assertEquals("error", call("POST", "/api/classresult/save", token, missing).body().path("status").asText());
    }
}
