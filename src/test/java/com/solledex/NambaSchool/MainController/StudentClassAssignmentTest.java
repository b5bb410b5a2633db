/*
 * Tests placing students into section-level academic classes against a real school database. Each
 * test builds its own year from freeYear(), a class, one or two sections and, where needed, a roll
 * template. It then places students through the place helper or the assign and class-assign
 * endpoints, and reads the result back through the listing, search and student-info endpoints or
 * straight from the student_class_assignment table. The cases are: moving a student between
 * sections, refusal without a template, a section listed again without a student, keeping
 * placements across years, and a refused single-section call when one id is unknown.
 */
package com.solledex.NambaSchool.MainController;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.solledex.NambaSchool.academics.AcademicTestBase;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** Placing students in sections: assign, class lists, search, a student's current class and info, delete. */
class StudentClassAssignmentTest extends AcademicTestBase {

    @Test
    void studentsArePlacedListedFoundMovedAndRemoved() {
        long year = newYear(freeYear(), false);
        long classId = newClasses(null, "Place").get(0);
        List<Long> acas = newAcademicClasses(year, classId, newSection(), newSection());
        newTemplate(year, "P", List.of(classId));
        // The unique suffix makes this name match only this student, so the search below can
        // expect exactly one hit.
        String name = "Zed" + unique();
        long first = newStudent(name, classId);
        long second = newStudent("Amy", classId);

        // The students are placed second, then first, and the section listing below expects that
        // same order, which is also name order (Amy before Zed).
        place(acas.get(0), second, first);
        // assign-findall gives one summary per class for the year, and path(0) is this year's only
        // class. allStudentsAssigned must be true once both of its students are placed.
        JsonNode byClass = call("GET", "/api/student-class-assignment/assign-findall?acaId=" + year, school().token(), null).ok().data().path(0);
        assertEquals(classId, byClass.path("classId").asLong());
        assertTrue(byClass.path("allStudentsAssigned").asBoolean(), byClass.toString());
        // Read from the table: there is one placement row per student, and each row stores the
        // academic year.
        assertEquals(List.of(year, year), jdbc.queryForList("SELECT academic_year_id FROM `" + school().dbName()
                + "`.student_class_assignment WHERE student_id IN (?, ?)", Long.class, first, second), "the placements carry their year");

        JsonNode section = call("GET", "/api/student-class-assignment/findby-academic?acaId=" + acas.get(0), school().token(), null).ok().data();
        assertEquals(List.of(second, first), section.findValues("studentId").stream().map(JsonNode::asLong).toList());
        // No attendance has been taken for the new placements, so the first row reports
        // NOT_MARKED.
        assertEquals("NOT_MARKED", section.path(0).path("attendanceStatus").asText());

        // The search term is sent lower-cased while the stored name starts with "Zed", so the
        // match is expected to ignore case.
        JsonNode found = call("GET", "/api/student-class-assignment/search?search=" + name.toLowerCase() + "&academicYearId=" + year,
                school().token(), null).ok().data();
        assertEquals(1, found.size());
        assertEquals(first, found.path(0).path("studentId").asLong());

        // class-assign moves the first student to the second section and answers with that
        // section's academic class id.
        assertEquals(acas.get(1), call("POST", "/api/student-class-assignment/class-assign", school().token(), Map.of(
                "academicClassAssignmentId", acas.get(1), "studentIds", List.of(first))).ok().data().asLong());
        JsonNode info = call("GET", "/api/student-class-assignment/getstudentinfo/" + first, school().token(), null).ok().data();
        assertEquals(acas.get(1), info.path("academicClassAssignmentId").asLong());
        assertEquals(year, info.path("academicYearId").asLong());
        // isLogger is true while the student has a current placement, and false once that
        // placement is deleted below.
        assertTrue(info.path("isLogger").asBoolean());

        // The student-info answer carries the placement row's id, which is used as the path id for
        // deletion.
        call("DELETE", "/api/student-class-assignment/" + info.path("studentClassAssignmentId").asLong(), school().token(), null).ok();
        assertFalse(call("GET", "/api/student-class-assignment/getstudentinfo/" + first, school().token(), null).ok().data()
                .path("isLogger").asBoolean());
    }

    @Test
    void placingIsRefusedWithoutARollTemplateAndAnEmptiedStudentCanBePlacedAgain() {
        long year = newYear(freeYear(), false);
        long classId = newClasses(null, "NoTemplate").get(0);
        long aca = newAcademicClasses(year, classId, newSection()).get(0);
        long student = newStudent("Nia", classId);
        // Without a roll template the batch assign call must fail, and the section must stay
        // empty.
        Answer refused = call("POST", "/api/student-class-assignment/assign", school().token(), Map.of("assignments",
                List.of(Map.of("academicClassAssignmentId", aca, "studentIds", List.of(student)))));
        assertError(refused);
        assertEquals(0, call("GET", "/api/student-class-assignment/findby-academic?acaId=" + aca, school().token(), null).ok().data().size());

        newTemplate(year, "N", List.of(classId));
        place(aca, student);
        // place with no student ids lists the section as empty and clears it. The student can then
        // be placed again, and after a second clearing the single-section class-assign also
        // accepts them.
        place(aca);
        assertEquals(0, call("GET", "/api/student-class-assignment/findby-academic?acaId=" + aca, school().token(), null).ok().data().size());
        place(aca, student);
        assertEquals(1, call("GET", "/api/student-class-assignment/findby-academic?acaId=" + aca, school().token(), null).ok().data().size());
        place(aca);
        call("POST", "/api/student-class-assignment/class-assign", school().token(), Map.of(
                "academicClassAssignmentId", aca, "studentIds", List.of(student))).ok();
        assertTrue(call("GET", "/api/student-class-assignment/getstudentinfo/" + student, school().token(), null).ok().data()
                .path("isLogger").asBoolean());
    }

    @Test
    void aSectionListedAgainWithoutAStudentDropsThatStudent() {
        long year = newYear(freeYear(), false);
        long classId = newClasses(null, "Drop").get(0);
        long aca = newAcademicClasses(year, classId, newSection()).get(0);
        newTemplate(year, "D", List.of(classId));
        long gone = newStudent("Gus", classId);
        long kept = newStudent("Kit", classId);
        place(aca, gone, kept);
        // Listing the section again with only kept removes gone's placement.
        place(aca, kept);
        assertEquals(List.of(kept), call("GET", "/api/student-class-assignment/findby-academic?acaId=" + aca, school().token(), null).ok().data()
                .findValues("studentId").stream().map(JsonNode::asLong).toList());
    }

    @Test
    void placingInTheNextYearKeepsLastYearsPlacement() {
        // Two consecutive years come from one free start year, and each gets its own class,
        // section and template.
        int start = freeYear();
        long last = newYear(start, false);
        long next = newYear(start + 1, false);
        List<Long> classes = newClasses(null, "Old", "New");
        long before = newAcademicClasses(last, classes.get(0), newSection()).get(0);
        long after = newAcademicClasses(next, classes.get(1), newSection()).get(0);
        newTemplate(last, "O", List.of(classes.get(0)));
        newTemplate(next, "W", List.of(classes.get(1)));
        long student = newStudent("Yan", classes.get(0));
        place(before, student);
        place(after, student);
        // Ordered by row id, the student has two placement rows with the old year first. Placing
        // in the next year therefore adds a row instead of moving the old one, and student info
        // reports the newer section.
        assertEquals(List.of(last, next), jdbc.queryForList("SELECT academic_year_id FROM `" + school().dbName()
                + "`.student_class_assignment WHERE student_id = ? ORDER BY id", Long.class, student));
        assertEquals(after, call("GET", "/api/student-class-assignment/getstudentinfo/" + student, school().token(), null).ok().data()
                .path("academicClassAssignmentId").asLong());
    }

    @Test
    void aSingleSectionCallWithAnUnknownStudentLeavesThePlacementsAsTheyWere() {
        long year = newYear(freeYear(), false);
        long classId = newClasses(null, "Keep").get(0);
        List<Long> acas = newAcademicClasses(year, classId, newSection(), newSection());
        newTemplate(year, "K", List.of(classId));
        long student = newStudent("Kim", classId);
        place(acas.get(0), student);
        // -1 is an id no student has, so the whole call fails and the student stays in the first
        // section; no part of the batch is applied.
        assertError(call("POST", "/api/student-class-assignment/class-assign", school().token(), Map.of(
                "academicClassAssignmentId", acas.get(1), "studentIds", List.of(student, -1L))));
        assertEquals(acas.get(0), call("GET", "/api/student-class-assignment/getstudentinfo/" + student, school().token(), null).ok().data()
                .path("academicClassAssignmentId").asLong());
    }
}
