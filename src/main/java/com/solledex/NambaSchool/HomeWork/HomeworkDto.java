/*
 * Carries a homework task between the service layer and its callers, flattening class and subject
 * into id and name pairs; Lombok generates the accessors, builder and both constructors.
 */
package com.solledex.NambaSchool.HomeWork;

import java.time.LocalDate;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Builder
@Data
@NoArgsConstructor
@AllArgsConstructor
public class HomeworkDto {
    private Long id;
    private String title;
    private String taskType;
    private Long academicClassId;
    private String academicClassName;
    private Long subjectId;
    private String subjectName;
    private LocalDate dueDate;
    private String description;
    private Boolean isActive;
    private List<HomeworkAttachmentDto> attachments;

    /**
     * Progress counts; HomeworkMapper never fills these, so mapped DTOs leave them null.
     */
    private Long totalStudents;
    private Long completed;
    private Double percentage;
}
