/*
 * Converts a Homework entity into a HomeworkDto, reading through its class assignment and subject
 * and copying each attachment into a HomeworkAttachmentDto.
 */
package com.solledex.NambaSchool.HomeWork;

import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

@Component
public class HomeworkMapper {
    public HomeworkDto toDto(Homework homework) {
        // Needs non-null academicClass, its classEntity and subject, or the getter chain throws;
        // submissionDate becomes dueDate, a null attachment list stays null rather than empty, and
        // the progress fields are left unset.
        return HomeworkDto.builder().id(homework.getId()).taskType(homework.getTaskType()).title(homework.getTitle()).academicClassId(homework.getAcademicClass().getId()).academicClassName(homework.getAcademicClass().getClassEntity().getClassName()).subjectId(homework.getSubject().getId()).subjectName(homework.getSubject().getSubjectName()).description(homework.getDescription()).dueDate(homework.getSubmissionDate()).isActive(homework.getIsActive()).attachments(homework.getAttachments() != null ? homework.getAttachments().stream().map(att -> HomeworkAttachmentDto.builder().id(att.getId()).attachmentUrl(att.getAttachmentUrl()).description(att.getDescription()).build()).collect(Collectors.toList()) : null)
                .build();
    }
}
