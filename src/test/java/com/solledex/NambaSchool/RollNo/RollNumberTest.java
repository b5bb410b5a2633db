/*
 * Exercises roll-number templates and roll-number generation end to end through the endpoints,
 * each test making its own year (two calendar years apart via freeYear), classes, sections and
 * students so results do not depend on other tests. A template ties classes in a year to a prefix,
 * start number and digit count; a class may belong to only one template, and a template can be
 * deleted only once it holds no classes. Roll numbers are read back from the section's assignment
 * list in position order through rolls(), with "" standing for none.
 */
package com.solledex.NambaSchool.RollNo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.solledex.NambaSchool.academics.AcademicTestBase;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** Roll-number templates (CRUD, one per class) and roll numbers: preview, generation per section and per class, manual change. */
class RollNumberTest extends AcademicTestBase {

    @Test
    void templatesAreSavedFoundUpdatedAndDeletedOnceNoClassUsesThem() {
        long year = newYear(freeYear(), false);
        List<Long> classes = newClasses(null, "RollA", "RollB");
        String name = "Primary " + unique();
        Answer saved = call("POST", "/api/roll-template/save", school().token(), Map.of("templateName", name, "prefix", "P",
                "startNumber", 1, "digits", 3, "academicYearId", year, "isAdmissionNumber", false, "classIds", classes)).ok();
        long id = saved.data().path("id").asLong();
        // The saved template echoes its class ids in the order sent; longs() turns them into a
        // List<Long> so equals compares values and order.
        assertEquals(classes, longs(saved.data().path("classIds")));

        assertEquals(name, call("GET", "/api/roll-template/findbyid?templateId=" + id, school().token(), null).ok().data().path("templateName").asText());
        assertEquals(id, call("GET", "/api/roll-template/academic-year?academicYearId=" + year, school().token(), null).ok().data().path(0).path("id").asLong());
        // The space in the name is sent as %20 because the name travels in the query string.
        assertEquals(id, call("GET", "/api/roll-template/name?templateName=" + name.replace(" ", "%20"), school().token(), null).ok().data().path("id").asLong());
        assertTrue(array(call("GET", "/api/roll-template/findall", school().token(), null).ok().data()).findValuesAsText("templateName").contains(name));

        // classes.get(0) already belongs to the first template, so a second template claiming it
        // is refused.
        assertError(call("POST", "/api/roll-template/save", school().token(), Map.of("templateName", "Other " + unique(),
                "academicYearId", year, "classIds", List.of(classes.get(0)))));
        // Deletion is refused while the template still holds classes.
        assertError(call("DELETE", "/api/roll-template/delete?id=" + id, school().token(), null));

        // The update replaces the class list, so afterwards only classes.get(1) remains and
        // classes.get(0) is free again, which the new template on the next lines relies on.
        Answer updated = call("POST", "/api/roll-template/update", school().token(), Map.of("id", id, "templateName", name, "prefix", "Q",
                "startNumber", 5, "digits", 2, "academicYearId", year, "isAdmissionNumber", false, "classIds", List.of(classes.get(1)))).ok();
        assertEquals(List.of(classes.get(1)), longs(updated.data().path("classIds")));
        newTemplate(year, "R", List.of(classes.get(0)));

        // Emptying the class list is what lets the delete below succeed; the year is then left
        // with one template, the one made for classes.get(0).
        call("POST", "/api/roll-template/update", school().token(), Map.of("id", id, "templateName", name, "prefix", "Q",
                "academicYearId", year, "classIds", List.of())).ok();
        call("DELETE", "/api/roll-template/delete?id=" + id, school().token(), null).ok();
        assertEquals(1, call("GET", "/api/roll-template/academic-year?academicYearId=" + year, school().token(), null).ok().data().size());
    }

    @Test
    void rollNumbersArePreviewedGeneratedPerSectionAndClassAndChangedByHand() {
        long year = newYear(freeYear(), false);
        long classId = newClasses(null, "Rolls").get(0);
        List<Long> acas = newAcademicClasses(year, classId, newSection(), newSection());
        // Prefix R, start 1 and 3 digits give R001, R002, and so on.
        newTemplate(year, "R", List.of(classId));
        long first = newStudent("Kay", classId);
        long second = newStudent("Al", classId);
        long third = newStudent("Bo", classId);
        place(acas.get(0), first, second);
        place(acas.get(1), third);

        JsonNode preview = call("GET", "/api/roll-template/preview-roll?acaId=" + acas.get(0), school().token(), null).ok().data();
        // Numbers follow placement order, not name order: Kay was placed first and gets R001
        // although Al sorts earlier.
        assertEquals(List.of("R001", "R002"), preview.findValuesAsText("previewRollNumber"));
        assertEquals(first, preview.path(0).path("studentId").asLong());
        assertTrue(rolls(acas.get(0)).stream().allMatch(roll -> roll.isEmpty()), "a preview saves nothing");

        call("POST", "/api/roll-template/generate-by-section?acaId=" + acas.get(0), school().token(), null).ok();
        assertEquals(List.of("R001", "R002"), rolls(acas.get(0)));

        // Entry 1 of the section's list is the second placed student, whose roll number is changed
        // by hand to R099.
        long assignment = call("GET", "/api/student-class-assignment/findby-academic?acaId=" + acas.get(0), school().token(), null)
                .ok().data().path(1).path("id").asLong();
        call("POST", "/api/roll-template/update-student-roll?assignmentId=" + assignment + "&rollNumber=R099", school().token(), null).ok();
        assertEquals(List.of("R001", "R099"), rolls(acas.get(0)));

        // Generating for the whole class renumbers each section from the start number again:
        // section one returns to R001, R002 (the hand-set R099 is overwritten) and section two's
        // only student gets R001.
        call("POST", "/api/roll-template/generate?academicYearId=" + year + "&classId=" + classId, school().token(), null).ok();
        assertEquals(List.of("R001", "R002"), rolls(acas.get(0)));
        assertEquals(List.of("R001"), rolls(acas.get(1)));
    }

    @Test
    void studentsTakenOutOfTheSectionGetNoRollNumber() {
        long year = newYear(freeYear(), false);
        long classId = newClasses(null, "Left").get(0);
        long aca = newAcademicClasses(year, classId, newSection()).get(0);
        newTemplate(year, "X", List.of(classId));
        long left = newStudent("Lea", classId);
        long stays = newStudent("Sam", classId);
        place(aca, left);
        // The test relies on this empty placement between the two calls to take "left" out of the
        // section, so the preview lists only "stays".
        place(aca);
        place(aca, stays);

        JsonNode preview = call("GET", "/api/roll-template/preview-roll?acaId=" + aca, school().token(), null).ok().data();
        assertEquals(List.of(stays), preview.findValues("studentId").stream().map(JsonNode::asLong).toList());
        // "stays" is the only remaining student, so it receives the first number, X001.
        assertEquals(List.of("X001"), preview.findValuesAsText("previewRollNumber"));
        call("POST", "/api/roll-template/generate-by-section?acaId=" + aca, school().token(), null).ok();
        // The removed student's assignment row still exists but must hold no roll number after
        // generation.
        assertNull(jdbc.queryForObject("SELECT roll_number FROM `" + school().dbName() + "`.student_class_assignment WHERE student_id = ?",
                String.class, left));
    }

    @Test
    void aFailedAdmissionNumberGenerationLeavesNoRollNumbers() {
        long year = newYear(freeYear(), false);
        long classId = newClasses(null, "Adm").get(0);
        long aca = newAcademicClasses(year, classId, newSection()).get(0);
        // An admission-number template, saved without prefix, start number or digits.
        call("POST", "/api/roll-template/save", school().token(), Map.of("templateName", "T" + unique(), "academicYearId", year,
                "isAdmissionNumber", true, "classIds", List.of(classId))).ok();
        long first = newStudent("Ann", classId);
        long second = newStudent("Ben", classId);
        place(aca, first, second);
        // Clears the second student's admission number directly in the database so generation
        // cannot number that student.
        jdbc.update("UPDATE `" + school().dbName() + "`.student SET admission_number = NULL WHERE id = ?", second);

        assertError(call("POST", "/api/roll-template/generate-by-section?acaId=" + aca, school().token(), null));
        // Both stay empty, including the first student whose admission number was present, so a
        // failure for one student leaves the whole section unnumbered.
        assertEquals(List.of("", ""), rolls(aca));
    }

    @Test
    void generationIsRefusedForAClassWithoutTemplate() {
        long year = newYear(freeYear(), false);
        long classId = newClasses(null, "Bare").get(0);
        long aca = newAcademicClasses(year, classId, newSection()).get(0);
        // With no template for the class, preview, per-section and per-class generation are all
        // refused.
        assertError(call("GET", "/api/roll-template/preview-roll?acaId=" + aca, school().token(), null));
        assertError(call("POST", "/api/roll-template/generate-by-section?acaId=" + aca, school().token(), null));
        assertError(call("POST", "/api/roll-template/generate?academicYearId=" + year + "&classId=" + classId, school().token(), null));
    }

    /** The section's roll numbers in position order ("" where none). */
    private List<String> rolls(long aca) {
        // asText("") turns a missing or null rollNumber into "", which the equality checks above
        // rely on.
        List<String> rolls = new java.util.ArrayList<>();
        call("GET", "/api/student-class-assignment/findby-academic?acaId=" + aca, school().token(), null).ok().data()
                .forEach(s -> rolls.add(s.path("rollNumber").asText("")));
        return rolls;
    }

    private static List<Long> longs(JsonNode array) {
        List<Long> values = new java.util.ArrayList<>();
        array.forEach(value -> values.add(value.asLong()));
        return values;
    }
}
