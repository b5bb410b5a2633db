/*
 * Exercises the Sections endpoints with the school's token: a batch save, find by id and find all,
 * rename and delete. The second test builds a section, then refuses a duplicate name on both save
 * and rename. It then places the section in an academic class and shows that its delete is
 * refused.
 */
package com.solledex.NambaSchool.sections;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solledex.NambaSchool.academics.AcademicTestBase;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** Sections: save, find, rename, delete; a taken name and the delete of a section in use are refused. */
class SectionsTest extends AcademicTestBase {

    @Test
    void sectionsAreSavedFoundRenamedAndDeleted() {
        // Unique suffixes keep these names clear of sections left by other tests in the same
        // school.
        String a = "A" + unique();
        String b = "B" + unique();
        // Save takes a list of names and answers with the saved sections. The test reads ids by
        // position, so it relies on the answer keeping the order of the request.
        Answer saved = call("POST", "/api/Sections/save", school().token(), Map.of("sectionName", List.of(a, b))).ok();
        long first = saved.data().path(0).path("id").asLong();
        long second = saved.data().path(1).path("id").asLong();

        assertTrue(array(call("GET", "/api/Sections/findall", school().token(), null).ok().data()).findValuesAsText("sectionName").contains(b));
        assertEquals(a, call("GET", "/api/Sections/findbyid?id=" + first, school().token(), null).ok().data().path("sectionName").asText());

        String renamed = "C" + unique();
        call("POST", "/api/Sections/updatebyid?id=" + first, school().token(), Map.of("sectionName", renamed)).ok();
        assertEquals(renamed, call("GET", "/api/Sections/findbyid?id=" + first, school().token(), null).ok().data().path("sectionName").asText());

        call("DELETE", "/api/Sections/deletebyid?id=" + second, school().token(), null).ok();
        // Once a section is deleted, find by id must answer with an error instead of an empty
        // section.
        assertError(call("GET", "/api/Sections/findbyid?id=" + second, school().token(), null));
    }

    @Test
    void takenNamesAndTheDeleteOfASectionInUseAreRefused() {
        long section = newSection();
        String taken = call("GET", "/api/Sections/findbyid?id=" + section, school().token(), null).ok().data().path("sectionName").asText();
        // A name already in use is refused when saving a new section, and below when renaming a
        // different section to it.
        assertError(call("POST", "/api/Sections/save", school().token(), Map.of("sectionName", List.of(taken))));
        long other = newSection();
        assertError(call("POST", "/api/Sections/updatebyid?id=" + other, school().token(), Map.of("sectionName", taken)));

        // A new academic year and class are linked to the section. This puts it in use, so its
        // delete must fail with a message containing "already assigned".
        newAcademicClasses(newYear(freeYear(), false), newClasses(null, "Sec").get(0), section);
        Answer refused = call("DELETE", "/api/Sections/deletebyid?id=" + section, school().token(), null);
        assertError(refused);
        assertTrue(refused.message().contains("already assigned"), refused.message());
    }
}
