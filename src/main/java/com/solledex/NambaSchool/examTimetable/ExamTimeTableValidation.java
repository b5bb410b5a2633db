/*
 * Checks an exam timetable request field by field and stops at the first problem by throwing
 * ValidationException with a message naming it; it returns normally only when every check passes.
 * The order of checks matters: each date and time is checked for null before it is compared, so
 * the comparisons never see a null value.
 */
package com.solledex.NambaSchool.examTimetable;

import com.solledex.NambaSchool.exception.ValidationException;

import org.springframework.stereotype.Service;

@Service
public class ExamTimeTableValidation {
    public void validateRequest(ExamTimeTableDto examTimeTableDto) throws ValidationException {

        if (examTimeTableDto == null) {
            throw new ValidationException("examTimeTableDto cannot be null");
        }

        String examName = examTimeTableDto.getExamName();

        // Check if exam name is null or empty
        if (examName == null || examName.trim().isEmpty()) {
            throw new ValidationException("Exam name is required");
        }

        if (examTimeTableDto.getStartDate() == null) {
            throw new ValidationException("Start date is required");
        }

        if (examTimeTableDto.getEndDate() == null) {
            throw new ValidationException("End date is required");
        }

        // isBefore is strict, so a one-day exam period with equal start and end dates is accepted.
        if (examTimeTableDto.getEndDate().isBefore(examTimeTableDto.getStartDate())) {
            throw new ValidationException("End date cannot be before start date");
        }

        // Check if standard is null or empty
        if (examTimeTableDto.getStandard() == null || examTimeTableDto.getStandard().trim().isEmpty()) {
            throw new ValidationException("Standard is required");
        }
        // Check if subjects is null or empty
        if (examTimeTableDto.getSubjects() == null || examTimeTableDto.getSubjects().trim().isEmpty()) {
            throw new ValidationException("Subjects is required");
        }
        if (examTimeTableDto.getExamDate() == null) {
            throw new ValidationException("Exam date is required");
        }
        // Both bounds are inclusive: with a start date of the 10th and an end date of the 20th, an
        // exam on the 20th passes and one on the 21st fails.
        if ((examTimeTableDto.getExamDate().isBefore(examTimeTableDto.getStartDate())) || (examTimeTableDto.getExamDate().isAfter(examTimeTableDto.getEndDate()))) {
            throw new ValidationException("Exam date must be within the start and end date range");
        }
        if(examTimeTableDto.getStartTime() == null) {
            throw new ValidationException("Start time is required");
        }
        if(examTimeTableDto.getEndTime() == null) {
            throw new ValidationException("End time is required");
        }
        // Times are compared within a single day, so 09:00 to 09:00 passes but 23:00 to 01:00 is
        // rejected.
        if(examTimeTableDto.getEndTime().isBefore(examTimeTableDto.getStartTime())) {
            throw new ValidationException("End time cannot be before start time");
        }
        // trim makes a value of only spaces count as missing, as with the name, standard and
        // subjects checks above.
        if (examTimeTableDto.getExamType() == null || examTimeTableDto.getExamType().trim().isEmpty()) {
            throw new ValidationException("Exam type cannot be null or empty");
        }
    }
}
