/*
 * Exercises the exam timetable API on a class and an exam built by the class-setup base. The
 * timetable that newExam creates is read back, narrowed to one class assignment by an update, then
 * looked up by class assignment, by academic year and through the applicable filters of its exam
 * setup. After deletion it must vanish from findall and from both lookups. A second test shows
 * that a save is refused for an exam list that has no exam setup.
 */
package com.solledex.NambaSchool.examTimetable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.solledex.NambaSchool.ExamMarkEntry.ClassSetUpTestBase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ExamTimeTableTest extends ClassSetUpTestBase {

    @Test
    void saveUpdateListFilterAndSoftDelete() {
        SchoolClass c = newClass(0);
        Exam e = newExam(c);
        String token = school().token();
        long id = e.timetableId();
        // As built by newExam, the timetable covers two class assignments, and its first subject
        // falls on MONDAY.
        JsonNode saved = call("GET", "/api/exam-timetable/findbyid/" + id, token, null).ok().data();
        assertEquals(2, saved.path("assignedClassesId").size());
        assertEquals("MONDAY", saved.path("subjects").path(0).path("day").asText());

        // Copied into a HashMap so the class assignment list can be replaced, whatever kind of map
        // timetable returns.
        Map<String, Object> update = new HashMap<>(timetable(e.examListId(), c));
        update.put("academicClassAssignmentIds", List.of(c.acaIds().get(0)));
        // After the update, only the first class assignment stays linked.
        assertEquals(List.of(c.acaIds().get(0)), List.of(call("POST", "/api/exam-timetable/update/" + id, token, update).ok()
                .data().path("assignedClassesId").path(0).asLong()));
        assertTrue(call("GET", "/api/exam-timetable/class-assignment/" + c.acaIds().get(0), token, null).ok().data()
                .findValuesAsText("id").contains(String.valueOf(id)));
        assertTrue(call("GET", "/api/exam-timetable/academic-year/" + c.yearId(), token, null).ok().data()
                .findValuesAsText("id").contains(String.valueOf(id)));
        // The filters follow the update: the first class assignment heads the list, and both
        // subjects are still applicable.
        JsonNode filters = call("GET", "/api/exam-timetable/applicable-filters?examSetupId=" + e.setupId(), token, null).ok().data();
        assertEquals(c.acaIds().get(0), filters.path("applicableClassAssignmentIds").path(0).asLong());
        assertEquals(2, filters.path("applicableSubjectIds").size());

        // Deletion is checked through the listings, not the table.
        call("DELETE", "/api/exam-timetable/delete/" + id, token, null).ok();
        assertFalse(call("GET", "/api/exam-timetable/findall", token, null).ok().data().findValuesAsText("id").contains(String.valueOf(id)));
        for (String list : List.of("class-assignment/" + c.acaIds().get(0), "academic-year/" + c.yearId())) {
            assertFalse(call("GET", "/api/exam-timetable/" + list, token, null).ok().data().findValuesAsText("id").contains(String.valueOf(id)), list);
        }
    }

    @Test
    void saveIsRefusedWithoutAnExamSetup() {
        SchoolClass c = newClass(0);
        // A new exam list with no setup made for it.
        long examListId = call("POST", "/api/examlist/create", school().token(), Map.of("examName", "Bare " + unique(), "status", true)).ok().data().asLong();
        Answer refused = call("POST", "/api/exam-timetable/save", school().token(), timetable(examListId, c));
        // Only the message is compared, not the HTTP status.
        assertEquals("Cannot create timetable. Examination Setup is not configured for this exam.", refused.message());
    }
}
