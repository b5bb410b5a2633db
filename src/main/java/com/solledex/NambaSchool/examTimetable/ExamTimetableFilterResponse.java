/*
 * Class assignment ids and subject ids covered by an exam's active timetables, returned as filter
 * options for that exam's setup.
 */
package com.solledex.NambaSchool.examTimetable;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class ExamTimetableFilterResponse {
    private List<Long> applicableClassAssignmentIds;
    private List<Long> applicableSubjectIds;
}
