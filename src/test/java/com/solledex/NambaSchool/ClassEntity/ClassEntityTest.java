/*
 * Drives the class endpoints over HTTP with the school's token and checks each change through the
 * same endpoints. The first test makes two classes that share two subjects, reads and lists them,
 * renames one and cuts its subjects to one, then deletes the other. The second test places a class
 * in a new year through an academic class. A plain delete then answers 409, a temporary delete
 * only marks the class inactive, and a forced delete removes the class together with the year's
 * academic classes.
 */
package com.solledex.NambaSchool.ClassEntity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.solledex.NambaSchool.academics.AcademicTestBase;

import java.util.List;
import java.util.stream.StreamSupport;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** Classes with subjects: save, find, update, delete; delete refused while set up in a year, unless forced. */
class ClassEntityTest extends AcademicTestBase {

    @Test
    void classesAreSavedWithSubjectsFoundUpdatedAndDeleted() {
        long maths = newSubject();
        long science = newSubject();
        // One call makes both classes, each with the two subjects, and answers their ids in the
        // order of the names.
        List<Long> ids = newClasses(List.of(maths, science), "One", "Two");
        assertEquals(2, ids.size());

        Answer found = call("GET", "/api/class/findbyid?id=" + ids.get(0), school().token(), null).ok();
        // Subjects come back in the order they were given, maths then science; findValues gathers
        // every "id" under the subjects node.
        assertEquals(List.of(maths, science), found.data().path("subjects").findValues("id").stream().map(n -> n.asLong()).toList());
        // findall can hold classes made by other tests, so only the entries whose ids are in ids
        // are counted.
        assertEquals(2, StreamSupport.stream(array(call("GET", "/api/class/findall", school().token(), null).ok().data()).spliterator(), false)
                .filter(c -> ids.contains(c.path("id").asLong())).count());

        String name = "Renamed " + unique();
        // The update replaces the subject list rather than adding to it, so after sending only
        // science the class holds science alone.
        call("POST", "/api/class/updatebyid?id=" + ids.get(0), school().token(), Map.of("className", name, "subjectids", List.of(science))).ok();
        found = call("GET", "/api/class/findbyid?id=" + ids.get(0), school().token(), null).ok();
        assertEquals(name, found.data().path("className").asText());
        assertEquals(List.of(science), found.data().path("subjects").findValues("id").stream().map(n -> n.asLong()).toList());

        // Saving the name that the first class now holds must answer an error; save takes a list
        // of names.
        assertError(call("POST", "/api/class/save", school().token(), Map.of("className", List.of(name))));
        call("DELETE", "/api/class/deletebyid?id=" + ids.get(1), school().token(), null).ok();
        // Once deleted, the class can no longer be found.
        assertError(call("GET", "/api/class/findbyid?id=" + ids.get(1), school().token(), null));
    }

    @Test
    void deleteOfAClassInUseIsRefusedUnlessTemporaryOrForced() {
        long classId = newClasses(List.of(newSubject()), "Busy").get(0);
        long year = newYear(freeYear(), false);
        newAcademicClasses(year, classId, newSection());

        // The class is set up in the year, so a delete without flags is refused.
        Answer refused = call("DELETE", "/api/class/deletebyid?id=" + classId, school().token(), null);
        // The answer body is the failure message, so a wrong status shows what came back.
        assertEquals(409, refused.status(), refused.body().toString());
        assertError(refused);
        // The refusal leaves the class readable.
        call("GET", "/api/class/findbyid?id=" + classId, school().token(), null).ok();

        // temp=true succeeds despite the year's use and keeps the class, with isActive turned
        // false.
        call("DELETE", "/api/class/deletebyid?id=" + classId + "&temp=true", school().token(), null).ok();
        assertFalse(call("GET", "/api/class/findbyid?id=" + classId, school().token(), null).ok().data().path("isActive").asBoolean());

        // force=true removes the class outright.
        call("DELETE", "/api/class/deletebyid?id=" + classId + "&force=true", school().token(), null).ok();
        assertError(call("GET", "/api/class/findbyid?id=" + classId, school().token(), null));
        // The forced delete also drops the year's academic class, and that year held only this
        // class, so its list is empty.
        assertEquals(0, call("GET", "/api/academic-classes/findby-academic?acaId=" + year, school().token(), null).ok().data().size());
    }
}
