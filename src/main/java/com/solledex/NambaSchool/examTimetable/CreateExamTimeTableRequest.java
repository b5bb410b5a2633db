/*
 * Request payload giving an exam id, per-subject schedules and class assignment ids for building
 * an exam timetable.
 */
package com.solledex.NambaSchool.examTimetable;

import java.util.List;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class CreateExamTimeTableRequest {

    private Long examId;
    private List<SubjectScheduleDTO> subjects;
    private List<Long> academicClassAssignmentIds;
}
