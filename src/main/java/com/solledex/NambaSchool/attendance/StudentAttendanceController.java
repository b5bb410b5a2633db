/*
 * Exposes the attendance REST endpoints under /api/attendance, binding JSON bodies, query
 * parameters and an optional Authorization header. Every handler except the status listing passes
 * its bound parameters straight to StudentAttendanceService and returns that ApplicationResponse
 * unchanged, so validation, persistence and error reporting happen in the service. The status
 * listing is built here from the AttendanceStatus enum.
 */
package com.solledex.NambaSchool.attendance;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/attendance")
@RequiredArgsConstructor
public class StudentAttendanceController {

    /**
     * Injected through the Lombok-generated constructor for final fields; it is the only
     * collaborator the handlers use.
     */
    private final StudentAttendanceService attendanceService;

    /**
     * Takes one class assignment and date with a batch of per-student entries in the JSON body;
     * the service's result comes back as a String payload.
     */
    @PostMapping("/save")
    public ApplicationResponse<String> markAttendance(
            @RequestBody StudentAttendanceRequest request,
            @RequestHeader(value = "Authorization", required = false) String token
    ) {
        return attendanceService.markAttendance(request);
    }

    /**
     * Same request shape as /save but routed to saveOrUpdateAttendance, so the choice of endpoint
     * selects the service behaviour.
     */
    @PostMapping("/save-or-update")
    public ApplicationResponse<String> saveOrUpdateAttendance(@RequestBody StudentAttendanceRequest request) {
        return attendanceService.saveOrUpdateAttendance(request);
    }

    @PostMapping("/scan-qr")
    public ApplicationResponse<StudentQrAttendanceResponse> markAttendanceByQr(
            @RequestBody StudentQrAttendanceRequest request,
            @RequestHeader(value = "Authorization", required = false) String token
    ) {
        return attendanceService.markAttendanceByQr(request);
    }

    /**
     * acaId is optional, so a request without it reaches the service with a null academic year id;
     * the parameter named acaId is bound to academicYearId.
     */
    @GetMapping("/findall")
    public ApplicationResponse<List<StudentAttendanceResponse>> getAllAttendance(
            @RequestParam(value = "acaId", required = false) Long academicYearId,
            @RequestHeader(value = "Authorization", required = false) String token
    ) {
        return attendanceService.getAllAttendance(academicYearId);
    }

    /**
     * Both parameters are required; Spring rejects the request before the service runs if either
     * is missing or the date cannot be converted to a LocalDate.
     */
    @GetMapping("/by-class-date")
    public ApplicationResponse<List<StudentAttendanceResponse>> getAttendanceByClassAndDate(
            @RequestParam("acaId") Long acaId,
            @RequestParam("date") LocalDate date,
            @RequestHeader(value = "Authorization", required = false) String token
    ) {
        return attendanceService.getAttendanceByClassAndDate(acaId, date);
    }


    @GetMapping("/findbyid")
    public ApplicationResponse<StudentAttendanceResponse> getById(
            @RequestParam Long id,
            @RequestHeader(value = "Authorization", required = false) String token
    ) {
        return attendanceService.getAttendanceById(id);
    }

    /**
     * The query parameter is called id but identifies a student, e.g. /getByStudentId?id=12.
     */
    @GetMapping("/getByStudentId")
    public ApplicationResponse<List<StudentAttendanceResponse>> getByStudentId(
            @RequestParam("id") Long studentId,
            @RequestHeader(value = "Authorization", required = false) String token
    ) {
        return attendanceService.getAttendanceByStudentId(studentId);
    }

    @GetMapping("/getByTeacherId")
    public ApplicationResponse<List<StudentAttendanceResponse>> getByTeacherId(
            @RequestParam("id") Long teacherId,
            @RequestHeader(value = "Authorization", required = false) String token
    ) {
        return attendanceService.getAttendanceByTeacherId(teacherId);
    }

    /**
     * The record id comes from the query string and the new values from the body, reusing
     * StudentAttendanceRequest as the input shape.
     */
    @PostMapping("/update")
    public ApplicationResponse<StudentAttendanceResponse> updateAttendance(
            @RequestParam Long id,
            @RequestBody StudentAttendanceRequest entry,
            @RequestHeader(value = "Authorization", required = false) String token
    ) {
        return attendanceService.updateAttendance(id, entry);
    }

    @GetMapping("/status")
    public ApplicationResponse<List<AttendanceStatus>> findAllStatus(@RequestHeader(value = "Authorization", required = false) String token) {
        try {
            // values() returns the constants in declaration order, so the response lists them in
            // the enum's order.
            List<AttendanceStatus> types = Arrays.asList(AttendanceStatus.values());
            return ApplicationResponse.success("All Status Fetched ", types);
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while findAll Order" + e.getMessage());
        }
    }

    /**
     * Only studentId, acaId and filter are required; the five date fields arrive as null when
     * omitted and are forwarded as they are, so which must be set for a given filter is left to
     * the service.
     */
    @GetMapping("/student-report")
    public ApplicationResponse<?> getStudentAttendance(
            @RequestParam Long studentId,
            @RequestParam Long acaId,
            @RequestParam AttendanceFilter filter,
            @RequestParam(required = false) LocalDate date,
            @RequestParam(required = false) Integer month,
            @RequestParam(required = false) Integer year,
            @RequestParam(required = false) LocalDate fromDate,
            @RequestParam(required = false) LocalDate toDate
    ) {
        return attendanceService.getStudentAttendance(studentId, acaId, filter, date, month, year, fromDate, toDate);
    }

    /**
     * acaIds binds from a comma-separated value or repeated parameters, e.g. acaIds=3,4; date may
     * reach the service as null.
     */
    @GetMapping("/teacher-class-statuses")
    public ApplicationResponse<List<TeacherClassStatusDTO>> getTeacherClassStatuses(
            @RequestParam("acaIds") List<Long> acaIds,
            @RequestParam(value = "date", required = false) LocalDate date,
            @RequestHeader(value = "Authorization", required = false) String token
    ) {
        return attendanceService.getTeacherClassStatuses(acaIds, date);
    }

    @GetMapping("/class-report")
    public ApplicationResponse<List<StudentAttendanceResponse>> getClassAttendanceReport(
            @RequestParam("acaId") Long acaId,
            @RequestParam("startDate") LocalDate startDate,
            @RequestParam("endDate") LocalDate endDate,
            @RequestHeader(value = "Authorization", required = false) String token
    ) {
        return attendanceService.getClassAttendanceReport(acaId, startDate, endDate);
    }
}
