/*
 * Declares the attendance operations a service implementation must provide, each wrapping its
 * result in an ApplicationResponse. They cover marking and updating records, and lookups by id,
 * student, teacher, class and academic year. They also cover per-class statuses for teachers,
 * date-range class reports and QR-based marking.
 */
package com.solledex.NambaSchool.attendance;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

import java.time.LocalDate;
import java.util.List;

public interface StudentAttendanceService {
    ApplicationResponse<String> markAttendance(StudentAttendanceRequest request);
    ApplicationResponse<List<StudentAttendanceResponse>> getAttendanceByClassAndDate(Long acaId, LocalDate date);
    ApplicationResponse<List<StudentAttendanceResponse>> getAllAttendance();
    ApplicationResponse<List<StudentAttendanceResponse>> getAllAttendance(Long academicYearId);
    ApplicationResponse<StudentAttendanceResponse> getAttendanceById(Long id);
    ApplicationResponse<List<StudentAttendanceResponse>> getAttendanceByStudentId(Long studentId);
    ApplicationResponse<List<StudentAttendanceResponse>> getAttendanceByTeacherId(Long teacherId);
    ApplicationResponse<StudentAttendanceResponse> updateAttendance(Long id, StudentAttendanceRequest request);

    /**
     * The payload type is left open, so callers cannot rely on a single element type across these
     * filter, month, year and date-range arguments.
     */
    ApplicationResponse<?> getStudentAttendance(Long studentId, Long acaId, AttendanceFilter filter, LocalDate date, Integer month, Integer year, LocalDate fromDate, LocalDate toDate);
    /**
     * Shares the request type with markAttendance and updateAttendance but, unlike
     * updateAttendance, takes no record id.
     */
    ApplicationResponse<String> saveOrUpdateAttendance(StudentAttendanceRequest request);

    /**
     * Takes several class ids with a single date, unlike the single-id lookups above.
     */
    ApplicationResponse<java.util.List<TeacherClassStatusDTO>> getTeacherClassStatuses(java.util.List<Long> acaIds, LocalDate date);

    ApplicationResponse<java.util.List<StudentAttendanceResponse>> getClassAttendanceReport(Long acaId, LocalDate startDate, LocalDate endDate);

    /**
     * This is the only operation with its own request and response types instead of
     * StudentAttendanceRequest and StudentAttendanceResponse.
     */
    ApplicationResponse<StudentQrAttendanceResponse> markAttendanceByQr(StudentQrAttendanceRequest request);
}
