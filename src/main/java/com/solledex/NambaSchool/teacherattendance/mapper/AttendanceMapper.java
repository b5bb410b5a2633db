/*
 * Converts a stored teacher attendance record into the response object returned to callers.
 * Timing, status, source and device fields are copied one to one, and only the teacher name and
 * teacher id are derived from the linked teacher.
 */
package com.solledex.NambaSchool.teacherattendance.mapper;

import com.solledex.NambaSchool.teacherattendance.dto.AttendanceDto;
import com.solledex.NambaSchool.teacherattendance.entity.TeacherAttendance;

import org.springframework.stereotype.Component;

@Component
public class AttendanceMapper {

    /**
     * Returns null for a null record. A record with no linked teacher still maps, with an empty
     * name and a null teacher id.
     */
    public AttendanceDto.AttendanceResponse toResponse(TeacherAttendance entity) {
        if (entity == null) return null;

        // First and last name are joined by a space and then trimmed, so a teacher with first name
        // X and no last name gives "X", not "X ".
        String teacherName = "";
        if (entity.getTeacher() != null) {
            teacherName = entity.getTeacher().getFirstName() + " " +
                    (entity.getTeacher().getLastName() != null ? entity.getTeacher().getLastName() : "");
            teacherName = teacherName.trim();
        }

        return AttendanceDto.AttendanceResponse.builder()
                .id(entity.getId())
                .employeeId(entity.getEmployeeId())
                .teacherId(entity.getTeacher() != null ? entity.getTeacher().getId() : null)
                .teacherName(teacherName)
                .attendanceDate(entity.getAttendanceDate())
                .checkInTime(entity.getCheckInTime())
                .checkOutTime(entity.getCheckOutTime())
                .attendanceStatus(entity.getAttendanceStatus())
                .workDuration(entity.getWorkDuration())
                .lateMinutes(entity.getLateMinutes())
                .earlyLeaveMinutes(entity.getEarlyLeaveMinutes())
                .overtimeMinutes(entity.getOvertimeMinutes())
                .remarks(entity.getRemarks())
                .attendanceType(entity.getAttendanceType())
                .location(entity.getLocation())
                .ipAddress(entity.getIpAddress())
                .device(entity.getDevice())
                .build();
    }
}
