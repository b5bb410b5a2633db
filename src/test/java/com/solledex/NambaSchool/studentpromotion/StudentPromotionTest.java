/*
 * Runs one promotion cycle from start to end. It makes two consecutive new years, a lower and an
 * upper class with one section, and two students placed in the lower class, one of them marked
 * DETAIN in the source year. Executing is refused while the target year has no class assignments.
 * Once they exist, the preview counts one eligible and one detained student. Promotion then moves
 * each student and writes two history rows under the execution id. A roll-back returns both
 * students to the source assignment and cannot be run twice.
 */
package com.solledex.NambaSchool.studentpromotion;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.solledex.NambaSchool.academics.AcademicTestBase;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** Student promotion: decisions, preview, execution with history, roll-back; a target year not set up is refused. */
class StudentPromotionTest extends AcademicTestBase {

    @Test
    void studentsArePromotedOrDetainedWithHistoryAndTheRunIsRolledBack() {
        // For a start year y the source is y and the target y+1, and the request below names them
        // as the ranges y-(y+1) and (y+1)-(y+2).
        int start = freeYear();
        long source = newYear(start, false);
        long target = newYear(start + 1, false);
        List<Long> classes = newClasses(null, "Lower", "Upper");
        long section = newSection();
        long lower = newAcademicClasses(source, classes.get(0), section).get(0);
        newTemplate(source, "L", List.of(classes.get(0)));
        long promoted = newStudent("Pia", classes.get(0));
        long detained = newStudent("Dan", classes.get(0));
        place(lower, promoted, detained);
        call("POST", "/api/student-promotion/decision", school().token(), Map.of("studentId", detained, "academicYearId", source, "decision", "DETAIN")).ok();

        Map<String, Object> request = Map.of("sourceAcademicYear", start + "-" + (start + 1), "targetAcademicYear", (start + 1) + "-" + (start + 2),
                "promotionScope", "CLASS", "standardId", classes.get(0));
        // Refused at this point because the target year has no academic class assignments yet.
        assertError(call("POST", "/api/student-promotion/execute", school().token(), request));
        long lowerNext = newAcademicClasses(target, classes.get(0), section).get(0);
        long upperNext = newAcademicClasses(target, classes.get(1), section).get(0);

        JsonNode preview = call("POST", "/api/student-promotion/preview", school().token(), request).ok().data();
        assertEquals(1, preview.path("eligible").asInt());
        assertEquals(1, preview.path("detained").asInt());

        long execution = call("POST", "/api/student-promotion/promote", school().token(), request).ok().data().path("executionId").asLong();
        // The promoted student moves to the upper class's assignment in the target year. The
        // detained one stays in the lower class, but moves to that class's target-year assignment.
        assertEquals(upperNext, info(promoted).path("academicClassAssignmentId").asLong());
        assertEquals(lowerNext, info(detained).path("academicClassAssignmentId").asLong());
        assertEquals(2, jdbc.queryForObject("SELECT COUNT(*) FROM `" + school().dbName() + "`.student_promotion_history WHERE execution_id = ?",
                Integer.class, execution));
        // Executing the same request again after the promotion is refused.
        assertError(call("POST", "/api/student-promotion/execute", school().token(), request));

        // The roll-back is called by execution id and must return both students to the original
        // lower assignment.
        call("POST", "/api/student-promotion/rollback/" + execution, school().token(), null).ok();
        assertEquals(lower, info(promoted).path("academicClassAssignmentId").asLong());
        assertEquals(lower, info(detained).path("academicClassAssignmentId").asLong());
        // Rolling back an execution that has already been rolled back is refused.
        assertError(call("POST", "/api/student-promotion/rollback/" + execution, school().token(), null));
    }

    private JsonNode info(long student) {
        return call("GET", "/api/student-class-assignment/getstudentinfo/" + student, school().token(), null).ok().data();
    }
}
