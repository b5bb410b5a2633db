package com.solledex.NambaSchool.timetablesasignment;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Timetable completion of one class section. templateStatus is ASSIGNED or NOT_ASSIGNED; status is
 * NO_TEMPLATE, NOT_STARTED, IN_PROGRESS, COMPLETED or OVER_ASSIGNED.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class TimetableStatusDto {

    private Long academicClassAssignmentId;
    private Long classId;
    private String className;
    private Long sectionId;
    private String sectionName;

    private boolean templateAssigned;
    private String templateStatus;
    private Long templateId;
    private String templateName;

    private int totalPeriodsRequired;
    private int assignedPeriods;
    private String status;
}
