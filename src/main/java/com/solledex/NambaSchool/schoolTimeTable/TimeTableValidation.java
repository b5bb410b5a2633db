/*
 * Validates a timetable request one field at a time and throws ValidationException at the first
 * failure. The order is null request, empty section or subject, missing start or end time, end
 * before start, empty day of week, missing teacher id.
 */
package com.solledex.NambaSchool.schoolTimeTable;

import com.solledex.NambaSchool.exception.ValidationException;

import org.springframework.stereotype.Service;

@Service
public class TimeTableValidation {
	
	public void validateRequest(TimeTableDto timetableDto) throws ValidationException {
		if (timetableDto == null) {
            throw new ValidationException("TimetableDto cannot be null");
        }

        if (timetableDto.getSection() == null || timetableDto.getSection().isEmpty()) {
            throw new ValidationException("Section is required");
        }

        if (timetableDto.getSubject() == null || timetableDto.getSubject().isEmpty()) {
            throw new ValidationException("Subject is required");
        }
        if (timetableDto.getStartTime() == null) {
            throw new ValidationException("Start time is required");
        }
        if (timetableDto.getEndTime() == null) {
            throw new ValidationException("End time is required");
        }
        // The checks above make both null tests here always true; an end time equal to the start
        // time is not before it and passes.
        if (timetableDto.getStartTime() != null && timetableDto.getEndTime() != null && 
            timetableDto.getEndTime().isBefore(timetableDto.getStartTime())) {
            throw new ValidationException("End time cannot be before start time");
        }
        
        // Day of week is only checked for presence, not for naming a real day.
        if(timetableDto.getDayOfWeek()==null||timetableDto.getDayOfWeek().isEmpty()) {
        	throw new ValidationException("Day of the week is required");
        }
        if(timetableDto.getTeacherId()==null) {
        	throw new ValidationException("Teacher ID is required");
        }
	}

}
