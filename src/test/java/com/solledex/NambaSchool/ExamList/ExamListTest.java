/*
 * Covers the exam list endpoints: single and bulk create, update, find, delete, and their
 * refusals. Names are compared without regard to case, both against stored exams and within one
 * bulk request, and a refused bulk stores none of its entries. The last test shows that an exam
 * used by a timetable cannot be deleted, using newClass and newExam from ClassSetUpTestBase.
 */
package com.solledex.NambaSchool.ExamList;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solledex.NambaSchool.ExamMarkEntry.ClassSetUpTestBase;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ExamListTest extends ClassSetUpTestBase {

    @Test
    void createBulkCreateUpdateFindAndDelete() {
        String token = school().token();
        String name = "Unit " + unique();
        // create answers the new id as the data node itself, not inside an object.
        long id = call("POST", "/api/examlist/create", token, Map.of("examName", " " + name + " ", "status", true)).ok().data().asLong();
        // create-bulk answers a list of ids; only the first, for entry B, is kept.
        List<Long> bulk = List.of(call("POST", "/api/examlist/create-bulk", token, List.of(
                Map.of("examName", name + " B", "status", true), Map.of("examName", name + " C", "status", false))).ok().data().path(0).asLong());

        call("POST", "/api/examlist/update?id=" + id, token, Map.of("examName", name + " A", "status", false)).ok();
        assertEquals(name + " A", call("GET", "/api/examlist/findbyid?id=" + id, token, null).ok().data().path("examName").asText());
        // Entry C was saved with status false and is still listed by findall.
        assertTrue(call("GET", "/api/examlist/findall", token, null).ok().data().findValuesAsText("examName").contains(name + " C"));

        call("DELETE", "/api/examlist/delete?id=" + bulk.get(0), token, null).ok();
        // A deleted exam's lookup answers a body with status "error".
        assertEquals("error", call("GET", "/api/examlist/findbyid?id=" + bulk.get(0), token, null).body().path("status").asText());
    }

    @Test
    void duplicateNamesAreRefused() {
        String token = school().token();
        String name = "Dup " + unique();
        long id = call("POST", "/api/examlist/create", token, Map.of("examName", name, "status", true)).ok().data().asLong();
        long other = call("POST", "/api/examlist/create", token, Map.of("examName", name + " 2", "status", true)).ok().data().asLong();

        // The upper-case form of a stored name is refused, so names are compared ignoring case.
        assertEquals("error", call("POST", "/api/examlist/create", token, Map.of("examName", name.toUpperCase(), "status", true)).body().path("status").asText());
        // The second entry clashes with a stored name, so the whole bulk is refused.
        assertEquals("error", call("POST", "/api/examlist/create-bulk", token, List.of(Map.of("examName", name + " new", "status", true),
                Map.of("examName", name, "status", true))).body().path("status").asText());
        // The check on " new" shows that no entry of the refused bulk was stored.
        assertTrue(call("GET", "/api/examlist/findall", token, null).ok().data().findValuesAsText("examName").stream()
                .noneMatch((name + " new")::equals), "a refused bulk saves nothing");
        // Renaming another exam to a name already taken is refused.
        assertEquals("error", call("POST", "/api/examlist/update?id=" + other, token, Map.of("examName", name, "status", true)).body().path("status").asText());
        // Updating an exam while keeping its own name is allowed.
        call("POST", "/api/examlist/update?id=" + id, token, Map.of("examName", name, "status", false)).ok();
    }

    @Test
    void aBulkThatRepeatsANameIsRefused() {
        String token = school().token();
        String name = "Twice " + unique();
        // Two entries that differ only in case are refused within one bulk, and none is stored.
        assertEquals("error", call("POST", "/api/examlist/create-bulk", token, List.of(Map.of("examName", name, "status", true),
                Map.of("examName", name.toLowerCase(), "status", true))).body().path("status").asText());
        assertTrue(call("GET", "/api/examlist/findall", token, null).ok().data().findValuesAsText("examName").stream()
                .noneMatch(name::equalsIgnoreCase), "a refused bulk saves nothing");
    }

    @Test
    void deleteIsRefusedWhileATimetableUsesTheExam() {
        SchoolClass c = newClass(0);
        Exam e = newExam(c);
        Answer refused = call("DELETE", "/api/examlist/delete?id=" + e.examListId(), school().token(), null);
        // The refusal names the existing timetable as the reason.
        assertEquals("Cannot delete exam. Exam timetable already exists for this exam.", refused.message());
    }
}
