/*
 * Checks the subject endpoints. A saved subject must appear in the list, an update that sends only
 * the code must keep the name, and after a delete the look-up by id must fail. It also checks
 * three refusals: saving a name already taken, deleting a subject a class is linked to, and a
 * batch that mixes a fresh name with a taken one, which must leave the fresh name unsaved.
 */
package com.solledex.NambaSchool.subjects;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solledex.NambaSchool.academics.AcademicTestBase;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** Subjects: save, find, update, delete; a taken name and the delete of a subject a class teaches are refused. */
class SubjectTest extends AcademicTestBase {

    @Test
    void subjectsAreSavedFoundUpdatedAndDeleted() {
        String name = "Maths " + unique();
        // Save takes a list of subjects and answers with a list, so the id is read from its first
        // element.
        long id = call("POST", "/api/subject/save", school().token(), Map.of("subjects",
                List.of(Map.of("subjectName", name, "subjectcode", "M1")))).ok().data().path(0).path("id").asLong();
        assertTrue(array(call("GET", "/api/subject/findall", school().token(), null).ok().data()).findValuesAsText("subjectName").contains(name));

        // The update body carries only the subject code, and the name is expected to stay
        // unchanged.
        call("POST", "/api/subject/updatebyid?id=" + id, school().token(), Map.of("subjectcode", "M2")).ok();
        Answer found = call("GET", "/api/subject/findbyid?id=" + id, school().token(), null).ok();
        assertEquals(name, found.data().path("subjectName").asText());
        assertEquals("M2", found.data().path("subjectcode").asText());

        call("DELETE", "/api/subject/deletebyid?id=" + id, school().token(), null).ok();
        assertError(call("GET", "/api/subject/findbyid?id=" + id, school().token(), null));
    }

    @Test
    void takenNameAndTheDeleteOfASubjectInUseAreRefused() {
        long id = newSubject();
        // Reads back the name of the subject made by newSubject, so the save below reuses exactly
        // that name.
        String name = call("GET", "/api/subject/findbyid?id=" + id, school().token(), null).ok().data().path("subjectName").asText();
        assertError(call("POST", "/api/subject/save", school().token(), Map.of("subjects", List.of(Map.of("subjectName", name)))));

        // Creating a class with this subject id links the subject to it, which is why the delete
        // below must be refused.
        newClasses(List.of(id), "Taught");
        Answer refused = call("DELETE", "/api/subject/deletebyid?id=" + id, school().token(), null);
        assertError(refused);
        assertTrue(refused.message().contains("linked with one or more classes"), refused.message());
    }

    @Test
    void aBatchWithATakenNameSavesNone() {
        long id = newSubject();
        String taken = call("GET", "/api/subject/findbyid?id=" + id, school().token(), null).ok().data().path("subjectName").asText();
        String fresh = "Art " + unique();
        assertError(call("POST", "/api/subject/save", school().token(), Map.of("subjects",
                List.of(Map.of("subjectName", fresh), Map.of("subjectName", taken)))));
        // The fresh name must appear nowhere in the list, because the batch is refused as a whole.
        assertTrue(array(call("GET", "/api/subject/findall", school().token(), null).ok().data()).findValuesAsText("subjectName")
                .stream().noneMatch(fresh::equals), "a refused batch saves nothing");
    }
}
