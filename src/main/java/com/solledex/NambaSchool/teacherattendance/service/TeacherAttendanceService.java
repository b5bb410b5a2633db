/*
 * Declares the teacher attendance operations. Teachers get check-in, check-out and look-ups keyed
 * by employee ID, and administrators get a paged, filtered list plus manual create, edit and
 * delete of records. Write methods take the acting username so the implementation can record who
 * created or changed a record.
 */
package com.solledex.NambaSchool.teacherattendance.service;

import com.solledex.NambaSchool.teacherattendance.dto.AttendanceDto;
import com.solledex.NambaSchool.teacherattendance.enums.TeacherAttendanceEnums;

import java.time.LocalDate;
import java.util.List;

import org.springframework.data.domain.Page;

public interface TeacherAttendanceService {

    // Teacher's views and actions
    AttendanceDto.AttendanceResponse checkIn(AttendanceDto.CheckInRequest request, String employeeId, String username);

    /**
     * Meant to follow checkIn on the same day; the implementation rejects a check-out when today
     * has no check-in or has already been checked out.
     */
    AttendanceDto.AttendanceResponse checkOut(AttendanceDto.CheckOutRequest request, String employeeId, String username);

    AttendanceDto.AttendanceResponse getTodayAttendance(String employeeId);

    List<AttendanceDto.AttendanceResponse> getAttendanceHistory(String employeeId, Integer month, Integer year, LocalDate date);

    // Admin views
    Page<AttendanceDto.AttendanceResponse> getAdminAttendanceList(String employeeId, String designation, TeacherAttendanceEnums.AttendanceStatus status, LocalDate date, Integer month, Integer year, LocalDate fromDate, LocalDate toDate, int page, int size, String sortBy, String sortDir);

    // Administrative additions
    AttendanceDto.AttendanceResponse addManualAttendance(AttendanceDto.ManualAttendanceRequest request, String username);

    AttendanceDto.AttendanceResponse editManualAttendance(Long id, AttendanceDto.ManualAttendanceRequest request, String username);

    void deleteManualAttendance(Long id, String username);
}
