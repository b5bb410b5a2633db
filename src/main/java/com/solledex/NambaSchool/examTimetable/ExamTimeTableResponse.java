/*
 * Response view of one exam timetable: the exam, its assigned classes as id and label lists, and
 * its subject schedules.
 */
package com.solledex.NambaSchool.examTimetable;

import java.util.List;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class ExamTimeTableResponse {

    private Long id;
    private Long examId;
    private String examName;
    private List<Long> assignedClassesId;
    private List<String> assignedClasses;
    private List<SubjectScheduleResponse> subjects;
}
