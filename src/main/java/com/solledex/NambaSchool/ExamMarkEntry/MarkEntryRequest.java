/*
 * Carries one student's marks for one exam and class assignment as a list of per-subject entries.
 * The constraints are enforced where a controller parameter is marked @Valid, and @Valid on
 * subjectMarks cascades into each entry.
 */
package com.solledex.NambaSchool.ExamMarkEntry;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Positive;

import java.util.List;

import lombok.Data;

@Data
public class MarkEntryRequest {

    @NotNull(message = "Student ID is required")
    @Positive(message = "Student ID must be positive")
    private Long studentId;

    @NotNull(message = "Exam Setup ID is required")
    @Positive(message = "Exam Setup ID must be positive")
    private Long examSetupId;

    @NotNull(message = "Academic class assignment ID is required")
    private Long academicClassAssignmentId;

    /**
     * Optional; unlike the other ids, academicClassAssignmentId is also not checked for being
     * positive.
     */
    private Long examTimetableId;

    @Valid
    @NotNull(message = "Subject marks are required")
    private List<SubjectMarkRequest> subjectMarks;
}
