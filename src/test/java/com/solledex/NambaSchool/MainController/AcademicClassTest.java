/*
 * Drives the academic-class endpoints end to end in one test. It builds a year, a class and two
 * sections, then checks the section listing, the full list, giving a class a teacher, the
 * teacher's class and student views, freezing, a re-save with fewer sections, and deletion. Each
 * step reuses ids from earlier steps, so their order matters: the teacher views need a template
 * and a placed student, and the last two checks compare against the year's academic classes built
 * at the start.
 */
package com.solledex.NambaSchool.MainController;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.solledex.NambaSchool.academics.AcademicTestBase;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** Class set-up per year and section: save, lists, freeze, class teacher, the teacher's classes and students, delete. */
class AcademicClassTest extends AcademicTestBase {

    @Test
    void classIsSetUpListedGivenATeacherAndRemoved() {
        // The year that was active before this test is kept so that it can be activated again once
        // the listing checks are done.
        Long previouslyActive = activeYear();
        long year = newYear(freeYear(), true);
        long classId = newClasses(null, "Setup").get(0);
        long a = newSection();
        long b = newSection();
        // The ids come back in the order of the sections passed, a then b; the re-save below keeps
        // only a, so the checks expect acas.get(0) to survive.
        List<Long> acas = newAcademicClasses(year, classId, a, b);
        assertEquals(2, acas.size());

        // The getsections answer is grouped; path(0) is the first group, and its sectionIds
        // entries each carry an academicClassId that must equal the created ids in order.
        JsonNode sections = call("GET", "/api/academic-classes/getsections?academicYearId=" + year + "&classEntityId=" + classId,
                school().token(), null).ok().data().path(0).path("sectionIds");
        assertEquals(List.of(acas.get(0), acas.get(1)), sections.findValues("academicClassId").stream().map(JsonNode::asLong).toList());
        assertTrue(array(call("GET", "/api/academic-classes/findall", school().token(), null).ok().data()).findValuesAsText("id")
                .contains(acas.get(0).toString()));
        activate(previouslyActive);

        String teacherName = "Teacher" + unique();
        // The teacher row is written straight into the school's own database, and the unique first
        // name makes the select below return exactly that row's id.
        jdbc.update("INSERT INTO `" + school().dbName() + "`.teacher_model (first_name, last_name) VALUES (?, 'T')", teacherName);
        long teacher = jdbc.queryForObject("SELECT id FROM `" + school().dbName() + "`.teacher_model WHERE first_name = ?", Long.class, teacherName);
        call("POST", "/api/academic-classes/add-teacher", school().token(), Map.of("id", acas.get(0), "classTeacherId", teacher)).ok();
        Answer found = call("GET", "/api/academic-classes/findbyid?id=" + acas.get(0), school().token(), null).ok();
        assertEquals(teacherName, found.data().path("classTeacherName").asText());

        // A roll template for the year and class is created before placing, since the placement
        // tests expect placing to be refused without one.
        newTemplate(year, "S", List.of(classId));
        long student = newStudent("Stu", classId);
        place(acas.get(0), student);
        assertEquals(acas.get(0), call("GET", "/api/academic-classes/teacher/" + teacher + "/academic-classes", school().token(), null)
                .ok().data().path("classTeacherAssignments").path(0).path("academicClassAssignmentId").asLong());
        assertEquals(student, call("GET", "/api/academic-classes/teacher/" + teacher + "/students", school().token(), null)
                .ok().data().path("students").path(0).path("studentId").asLong());

        // Freezing the second academic class must show up as at least one isFreezed entry in the
        // year's list.
        call("POST", "/api/academic-classes/freeze", school().token(), Map.of("id", acas.get(1), "isFreezed", true)).ok();
        assertTrue(call("GET", "/api/academic-classes/findby-academic?acaId=" + year, school().token(), null).ok().data()
                .findValues("isFreezed").stream().anyMatch(JsonNode::asBoolean));

        // Saving the year and class again with only section a is expected to drop section b's
        // academic class and keep the first id.
        call("POST", "/api/academic-classes/save", school().token(), Map.of(
                "academicYearId", year, "classEntityId", classId, "sectionIds", List.of(a), "isFreezed", false)).ok();
        assertEquals(List.of(acas.get(0)), acaIds(year));
        // get(1) is the new section's academic class; after deleting it, the list must again hold
        // only the first id, so passing section a again added no second entry for it.
        long c = newAcademicClasses(year, classId, a, newSection()).get(1);
        call("DELETE", "/api/academic-classes/delete?id=" + c, school().token(), null).ok();
        assertEquals(List.of(acas.get(0)), acaIds(year));
    }

    /**
     * Gathers the id of each academic class that findby-academic returns for the year, in response
     * order.
     */
    private List<Long> acaIds(long year) {
        List<Long> ids = new java.util.ArrayList<>();
        call("GET", "/api/academic-classes/findby-academic?acaId=" + year, school().token(), null).ok().data().forEach(aca -> ids.add(aca.path("id").asLong()));
        return ids;
    }
}
