/*
 * Contract the controller calls for timetable operations; lookup and delete return a ready-built
 * ApplicationResponse, while save, list and update return plain entities that the controller wraps
 * itself.
 */
package com.solledex.NambaSchool.schoolTimeTable;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

import java.util.List;
import java.util.Optional;

public interface TimeTableService {

    public TimeTable saveTimeTable(TimeTableDto dto);

    public List<TimeTable> getAllTimeTable();

    public ApplicationResponse<Optional<TimeTable>> findByTimeTableId(Long id);

    public ApplicationResponse<TimeTable> deleteBytimeTableId(Long id);

    public TimeTable updateByTimetableId(TimeTableDto dto, Long id);

}
