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
        String name = "Zed" + unique();
        long first = newStudent(name, classId);
        long second = newStudent("Amy", classId);

        place(acas.get(0), second, first);
        JsonNode byClass = call("GET", "/api/student-class-assignment/assign-findall?acaId=" + year, school().token(), null).ok().data().path(0);
        assertEquals(classId, byClass.path("classId").asLong());
        assertTrue(byClass.path("allStudentsAssigned").asBoolean(), byClass.toString());
        assertEquals(List.of(year, year), jdbc.queryForList("SELECT academic_year_id FROM `" + school().dbName()
                + "`.student_class_assignment WHERE student_id IN (?, ?)", Long.class, first, second), "the placements carry their year");

        JsonNode section = call("GET", "/api/student-class-assignment/findby-academic?acaId=" + acas.get(0), school().token(), null).ok().data();
        assertEquals(List.of(second, first), section.findValues("studentId").stream().map(JsonNode::asLong).toList());
        assertEquals("NOT_MARKED", section.path(0).path("attendanceStatus").asText());

        JsonNode found = call("GET", "/api/student-class-assignment/search?search=" + name.toLowerCase() + "&academicYearId=" + year,
                school().token(), null).ok().data();
        assertEquals(1, found.size());
        assertEquals(first, found.path(0).path("studentId").asLong());

        assertEquals(acas.get(1), call("POST", "/api/student-class-assignment/class-assign", school().token(), Map.of(
                "academicClassAssignmentId", acas.get(1), "studentIds", List.of(first))).ok().data().asLong());
        JsonNode info = call("GET", "/api/student-class-assignment/getstudentinfo/" + first, school().token(), null).ok().data();
        assertEquals(acas.get(1), info.path("academicClassAssignmentId").asLong());
        assertEquals(year, info.path("academicYearId").asLong());
        assertTrue(info.path("isLogger").asBoolean());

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
        Answer refused = call("POST", "/api/student-class-assignment/assign", school().token(), Map.of("assignments",
                List.of(Map.of("academicClassAssignmentId", aca, "studentIds", List.of(student)))));
        assertError(refused);
        assertEquals(0, call("GET", "/api/student-class-assignment/findby-academic?acaId=" + aca, school().token(), null).ok().data().size());

        newTemplate(year, "N", List.of(classId));
        place(aca, student);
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
}
