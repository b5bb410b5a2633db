/*
 * Checks the exam-setup endpoints on a class with no students and the exam newExam builds for it.
 * The setup is read back with its class, subjects and grade bands and found in the full list. A
 * second setup for the same exam and class is refused, and so are grade bands that overlap.
 */
package com.solledex.NambaSchool.ExamSetUp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.solledex.NambaSchool.ExamMarkEntry.ClassSetUpTestBase;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ExamSetupTest extends ClassSetUpTestBase {

    @Test
    void createUpdateAndFindWithSubjectsSplitupsAndGrades() {
        SchoolClass c = newClass(0);
        Exam e = newExam(c);
        // The setup newExam filled in reads as fully complete. It has its two subjects and four
        // grade bands.
        JsonNode setup = call("GET", "/api/exam-setup/findbyid?id=" + e.setupId(), school().token(), null).ok().data();
        assertEquals(100, setup.path("completionPercentage").asInt());
        assertEquals(List.of(c.classId()), List.of(setup.path("classIds").path(0).asLong()));
        assertEquals(2, setup.path("subjects").size());
        assertEquals(4, setup.path("gradeSetups").size());
        assertTrue(call("GET", "/api/exam-setup/findall", school().token(), null).ok().data().findValuesAsText("id")
                .contains(String.valueOf(e.setupId())));
    }

    @Test
    void clashingClassesAndOverlappingGradesAreRefused() {
        SchoolClass c = newClass(0);
        Exam e = newExam(c);
        String token = school().token();
        // Creates a setup for the same exam list and class a second time.
        Answer again = call("POST", "/api/exam-setup/create", token, Map.of("examlistid", e.examListId(), "classIds", List.of(c.classId())));
        assertTrue(again.message().startsWith("Cannot create Exam Setup"), again.body().toString());

        // A (60-100) and B (0-60) share the mark 60, and the refusal names both grades. Only
        // gradeSetups is sent with the exam list.
        Answer overlap = call("POST", "/api/exam-setup/update?id=" + e.setupId(), token, Map.of("examlistid", e.examListId(),
                "gradeSetups", List.of(Map.of("grade", "A", "minMarks", 60, "maxMarks", 100), Map.of("grade", "B", "minMarks", 0, "maxMarks", 60))));
        assertEquals("Grade range overlapping between A and B", overlap.message());
    }
}
