/*
 * Implements the timetable operations by copying DTO fields onto TimeTable entities and handing
 * persistence to TimeTableDao. Create and update follow the same rule: a field is copied only when
 * its DTO value is non-null, so omitted fields stay unset on create and unchanged on update. Every
 * method catches any exception and rethrows a RuntimeException whose message is a fixed prefix
 * followed by the cause's message. The controller then turns that exception into an Error
 * response.
 */
package com.solledex.NambaSchool.schoolTimeTable;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TimeTableServiceImpl implements TimeTableService{

    @Autowired
    private TimeTableDao tableDao;

    @Override
    public TimeTable saveTimeTable(TimeTableDto dto) {
        try {
            // The new entity has no id, so the DAO's save inserts a new row; DTO fields that are
            // null stay at the entity's defaults.
            TimeTable table = new TimeTable();
            if (dto.getSection() != null) {
                table.setSection(dto.getSection());
            }
            if (dto.getSubject() != null) {
                table.setSubject(dto.getSubject());
            }
            if (dto.getStartTime() != null) {
                table.setStartTime(dto.getStartTime());
            }
            if (dto.getEndTime() != null) {
                table.setEndTime(dto.getEndTime());
            }
            if (dto.getDayOfWeek() != null) {
                table.setDayOfWeek(dto.getDayOfWeek());
            }
            if (dto.getTeacherId() != null) {
                table.setTeacherId(dto.getTeacherId());
            }
            return tableDao.saveTimeTable(table);
        }catch (Exception e){
            throw new RuntimeException("An error occurred while save timetable"+e.getMessage());
        }
    }

    @Override
    public List<TimeTable> getAllTimeTable() {
        try{
            return tableDao.getAllTimeTable();
        }catch (Exception e){
            throw new RuntimeException("An error occurred while get all timetable"+e.getMessage());
        }

    }

    @Override
    public ApplicationResponse<Optional<TimeTable>> findByTimeTableId(Long id) {
        try {
            Optional<TimeTable> optional = tableDao.findByTimeTableId(id);
            // A missing id is returned as an Error response holding an empty Optional rather than
            // thrown, so the controller's catch never sees this case.
            if (optional.isEmpty()) {
                return new ApplicationResponse<>("Error", "timetable not found", Optional.empty());
            }
            return new ApplicationResponse<>("Success", "Timetable found successfully", optional);
        }catch (Exception e){
            throw new RuntimeException("An error occurred while find by timetable id"+e.getMessage());
        }
    }

    @Override
    public ApplicationResponse<TimeTable> deleteBytimeTableId(Long id) {
        try {
            // Success is returned as soon as deleteById completes without throwing, and the
            // payload is null.
            tableDao.deleteBytimeTableId(id);
            return new ApplicationResponse<>("Success", "Timetable id delete successfully", null);
        }catch (Exception e){
            throw new RuntimeException("An error occurred while delete by timetable id"+e.getMessage());
        }
    }

    @Override
    public TimeTable updateByTimetableId(TimeTableDto dto, Long id) {
        try {
            Optional<TimeTable> optional = tableDao.findByTimeTableId(id);
            // When no row has this id, get throws NoSuchElementException; the catch below rethrows
            // it as a RuntimeException, so updating an unknown id ends in the controller's Error
            // response.
            TimeTable table = optional.get();
            // For example, a body with only subject set changes the subject and leaves section,
            // start and end times, day and teacherId as stored.
            if (dto.getSection()!=null)
            {
                table.setSection(dto.getSection());
            }
            if (dto.getSubject()!=null)
            {
                table.setSubject(dto.getSubject());
            }
            if (dto.getStartTime()!=null)
            {
                table.setStartTime(dto.getStartTime());
            }
            if (dto.getEndTime()!=null)
            {
                table.setEndTime(dto.getEndTime());
            }
            if (dto.getDayOfWeek()!=null)
            {
                table.setDayOfWeek(dto.getDayOfWeek());
            }
            if (dto.getTeacherId()!=null)
            {
                table.setTeacherId(dto.getTeacherId());
            }
            // Saving the loaded entity, which still carries its id, updates that row rather than
            // creating a new one.
            return tableDao.updateByTimetableId(table);
        }catch (Exception e){
            throw new RuntimeException("An error occurred while update by timetable id"+e.getMessage());
        }
    }


}
