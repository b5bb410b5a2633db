/*
 * Records teacher attendance per day and derives its timing figures from the active attendance
 * setting. Check-in creates or fills today's record and marks it PRESENT or LATE. Check-out then
 * adds work duration, early-leave minutes and overtime minutes, and recomputes the status. Manual
 * add and edit run the same helper calculations on supplied times, with an optional status
 * override, while reads go through the shared specification filter. Every figure comes from
 * getSetting, which falls back to built-in defaults when no non-deleted setting row exists, and
 * deletion only sets a flag.
 */
package com.solledex.NambaSchool.teacherattendance.service;

import com.solledex.NambaSchool.exception.ResourceNotFoundException;
import com.solledex.NambaSchool.teacher.TeacherModel;
import com.solledex.NambaSchool.teacher.TeacherRepository;
import com.solledex.NambaSchool.teacherattendance.dto.AttendanceDto;
import com.solledex.NambaSchool.teacherattendance.entity.AttendanceSetting;
import com.solledex.NambaSchool.teacherattendance.entity.TeacherAttendance;
import com.solledex.NambaSchool.teacherattendance.enums.TeacherAttendanceEnums;
import com.solledex.NambaSchool.teacherattendance.mapper.AttendanceMapper;
import com.solledex.NambaSchool.teacherattendance.repository.AttendanceSettingRepository;
import com.solledex.NambaSchool.teacherattendance.repository.LeaveRequestRepository;
import com.solledex.NambaSchool.teacherattendance.repository.SchoolHolidayRepository;
import com.solledex.NambaSchool.teacherattendance.repository.TeacherAttendanceRepository;
import com.solledex.NambaSchool.teacherattendance.specification.TeacherAttendanceSpecification;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
public class TeacherAttendanceServiceImpl implements TeacherAttendanceService {

    private final TeacherAttendanceRepository attendanceRepository;
    private final TeacherRepository teacherRepository;
    private final AttendanceSettingRepository settingRepository;
    private final SchoolHolidayRepository holidayRepository;
    private final LeaveRequestRepository leaveRequestRepository;
    private final AttendanceMapper attendanceMapper;

    @Override
    @Transactional
    public AttendanceDto.AttendanceResponse checkIn(AttendanceDto.CheckInRequest request, String employeeId, String username) {
        // An explicit employeeId argument wins over the one in the request body. A null, empty or
        // whitespace-only result is rejected before any lookup.
        String empId = (employeeId != null) ? employeeId : request.getEmployeeId();
        if (empId == null || empId.trim().isEmpty()) {
            throw new IllegalArgumentException("Employee ID is required for check-in.");
        }

        TeacherModel teacher = teacherRepository.findByEmployeeId(empId)
                .orElseThrow(() -> new ResourceNotFoundException("Teacher not found with employee ID: " + empId));

        LocalDate today = LocalDate.now();

        // Check if already checked in today
        Optional<TeacherAttendance> existing = attendanceRepository.findByTeacherIdAndAttendanceDateAndDeletedFalse(teacher.getId(), today);
        // A record for today may already exist without a check-in time, and only a record that
        // already holds a check-in blocks a second one.
        if (existing.map(TeacherAttendance::getCheckInTime).isPresent()) {
            throw new IllegalStateException("Teacher has already checked in for today.");
        }

        AttendanceSetting setting = getSetting();
        LocalDateTime now = LocalDateTime.now();
        // Lateness uses only the time of day from the server clock, measured against the setting's
        // office start and grace period.
        int lateMinutes = calculateLateMinutes(now.toLocalTime(), setting);

        // Reusing the existing record's ID makes save update that row instead of inserting a
        // second record for the same teacher and date; with no such record the ID is null and a
        // new row is inserted. Status is LATE only when lateness beyond the grace period is
        // positive, so under the defaults a 09:08 arrival is PRESENT.
        TeacherAttendance attendance = TeacherAttendance.builder()
                .id(existing.map(TeacherAttendance::getId).orElse(null))
                .employeeId(empId)
                .teacher(teacher)
                .attendanceDate(today)
                .checkInTime(now)
                .attendanceStatus(lateMinutes > 0 ? TeacherAttendanceEnums.AttendanceStatus.LATE : TeacherAttendanceEnums.AttendanceStatus.PRESENT)
                .lateMinutes(lateMinutes)
                .attendanceType(request.getAttendanceType() != null ? request.getAttendanceType() : TeacherAttendanceEnums.AttendanceType.WEB_PORTAL)
                .location(request.getLocation())
                .ipAddress(request.getIpAddress())
                .device(request.getDevice())
                .remarks(request.getRemarks())
                .createdBy(username) // Set auditor
                .deleted(false)
                .build();

        TeacherAttendance saved = attendanceRepository.save(attendance);
        return attendanceMapper.toResponse(saved);
    }

    @Override
    @Transactional
    public AttendanceDto.AttendanceResponse checkOut(AttendanceDto.CheckOutRequest request, String employeeId, String username) {
        String empId = (employeeId != null) ? employeeId : request.getEmployeeId();
        if (empId == null || empId.trim().isEmpty()) {
            throw new IllegalArgumentException("Employee ID is required for check-out.");
        }

        TeacherModel teacher = teacherRepository.findByEmployeeId(empId)
                .orElseThrow(() -> new ResourceNotFoundException("Teacher not found with employee ID: " + empId));

        LocalDate today = LocalDate.now();
        // The filter treats a record for today without a check-in time the same as no record, so
        // check-out requires a prior check-in.
        TeacherAttendance attendance = attendanceRepository.findByTeacherIdAndAttendanceDateAndDeletedFalse(teacher.getId(), today)
                .filter(a -> a.getCheckInTime() != null)
                .orElseThrow(() -> new IllegalStateException("No check-in record found for today. Please check in first."));

        if (attendance.getCheckOutTime() != null) {
            throw new IllegalStateException("Teacher has already checked out for today.");
        }

        AttendanceSetting setting = getSetting();
        LocalDateTime now = LocalDateTime.now();
        attendance.setCheckOutTime(now);

        // Calculate work duration, early leave, and overtime
        double durationHours = calculateDurationHours(attendance.getCheckInTime(), now);
        // Duration runs from the stored check-in to now. For example, 09:00 to 17:30 is 510
        // minutes, or 8.5 hours.
        attendance.setWorkDuration(durationHours);

        int earlyLeaveMinutes = calculateEarlyLeaveMinutes(now.toLocalTime(), setting);
        attendance.setEarlyLeaveMinutes(earlyLeaveMinutes);

        // With the default 8-hour threshold, the 8.5-hour example gives 30 overtime minutes.
        int overtimeMinutes = calculateOvertimeMinutes(durationHours, setting);
        attendance.setOvertimeMinutes(overtimeMinutes);

        // Determine attendance status
        TeacherAttendanceEnums.AttendanceStatus finalStatus = determineAttendanceStatus(
                durationHours, attendance.getLateMinutes(), earlyLeaveMinutes, setting);
        // This replaces the PRESENT or LATE status set at check-in. The late minutes stored at
        // check-in feed the decision, so a late arrival ends as LATE only if the day also reaches
        // the full-day threshold.
        attendance.setAttendanceStatus(finalStatus);

        // Remarks given at check-in are kept unless the check-out request sends new ones.
        if (request.getRemarks() != null) {
            attendance.setRemarks(request.getRemarks());
        }

        attendance.setUpdatedBy(username); // Set auditor

        TeacherAttendance saved = attendanceRepository.save(attendance);
        return attendanceMapper.toResponse(saved);
    }

    @Override
    @Transactional(readOnly = true)
    public AttendanceDto.AttendanceResponse getTodayAttendance(String employeeId) {
        TeacherModel teacher = teacherRepository.findByEmployeeId(employeeId)
                .orElseThrow(() -> new ResourceNotFoundException("Teacher not found with employee ID: " + employeeId));
        Optional<TeacherAttendance> attendanceOpt = attendanceRepository
                .findByTeacherIdAndAttendanceDateAndDeletedFalse(teacher.getId(), LocalDate.now());
        // Returns null rather than throwing when the teacher exists but has no non-deleted record
        // for today.
        return attendanceOpt.map(attendanceMapper::toResponse).orElse(null);
    }

    @Override
    @Transactional(readOnly = true)
    public List<AttendanceDto.AttendanceResponse> getAttendanceHistory(String employeeId, Integer month, Integer year, LocalDate date) {
        // The teacher lookup only validates the employee ID. The employee ID, date, month and year
        // go to the shared specification, with designation, status and the from/to range passed as
        // null.
        TeacherModel teacher = teacherRepository.findByEmployeeId(employeeId)
                .orElseThrow(() -> new ResourceNotFoundException("Teacher not found with employee ID: " + employeeId));

        Specification<TeacherAttendance> spec = TeacherAttendanceSpecification.filterAttendance(
                employeeId, null, null, date, month, year, null, null
        );

        // The result is not paged and comes back in the repository's default order.
        return attendanceRepository.findAll(spec).stream()
                .map(attendanceMapper::toResponse)
                .collect(Collectors.toList());
    }

    @Override
    @Transactional(readOnly = true)
    public Page<AttendanceDto.AttendanceResponse> getAdminAttendanceList(String employeeId, String designation,
                                                                         TeacherAttendanceEnums.AttendanceStatus status, LocalDate date, Integer month, Integer year,
                                                                         LocalDate fromDate, LocalDate toDate, int page, int size, String sortBy, String sortDir) {
        // Sort.Direction.fromString accepts asc or desc in any letter case and throws
        // IllegalArgumentException for anything else.
        Sort sort = Sort.by(Sort.Direction.fromString(sortDir), sortBy);
        // Page numbers start at zero, and PageRequest.of rejects a negative page or a size below
        // one.
        Pageable pageable = PageRequest.of(page, size, sort);

        Specification<TeacherAttendance> spec = TeacherAttendanceSpecification.filterAttendance(
                employeeId, designation, status, date, month, year, fromDate, toDate
        );

        Page<TeacherAttendance> attendancePage = attendanceRepository.findAll(spec, pageable);
        // Mapping through the page keeps the total count and paging metadata.
        return attendancePage.map(attendanceMapper::toResponse);
    }

    @Override
    @Transactional
    public AttendanceDto.AttendanceResponse addManualAttendance(AttendanceDto.ManualAttendanceRequest request, String username) {
        TeacherModel teacher = teacherRepository.findByEmployeeId(request.getEmployeeId())
                .orElseThrow(() -> new ResourceNotFoundException("Teacher not found with employee ID: " + request.getEmployeeId()));

        // Check if an attendance record already exists for this date
        if (attendanceRepository.existsByTeacherIdAndAttendanceDateAndDeletedFalse(teacher.getId(), request.getAttendanceDate())) {
            throw new IllegalStateException("Attendance record already exists for " + request.getAttendanceDate());
        }

        // The duplicate check runs before the future-date check, so a future date that already has
        // a record reports the duplicate instead.
        if (request.getAttendanceDate().isAfter(LocalDate.now())) {
            throw new IllegalArgumentException("Cannot add attendance for future dates.");
        }

        AttendanceSetting setting = getSetting();
        // Without both times every figure stays zero. A request with no status then falls to
        // determineAttendanceStatus with zero hours, which gives ABSENT whenever the minimum
        // half-day hours are positive, as in the defaults.
        double duration = 0.0;
        int lateMin = 0;
        int earlyLeaveMin = 0;
        int overtimeMin = 0;

        if (request.getCheckInTime() != null && request.getCheckOutTime() != null) {
            // Duration compares full date-times, but lateness and early leave look only at the
            // time of day.
            duration = calculateDurationHours(request.getCheckInTime(), request.getCheckOutTime());
            lateMin = calculateLateMinutes(request.getCheckInTime().toLocalTime(), setting);
            earlyLeaveMin = calculateEarlyLeaveMinutes(request.getCheckOutTime().toLocalTime(), setting);
            overtimeMin = calculateOvertimeMinutes(duration, setting);
        }

        // An explicit status in the request takes precedence over the derived one, and the type
        // defaults to ADMIN rather than WEB_PORTAL.
        TeacherAttendance attendance = TeacherAttendance.builder()
                .employeeId(request.getEmployeeId())
                .teacher(teacher)
                .attendanceDate(request.getAttendanceDate())
                .checkInTime(request.getCheckInTime())
                .checkOutTime(request.getCheckOutTime())
                .attendanceStatus(request.getAttendanceStatus() != null ? request.getAttendanceStatus()
                        : determineAttendanceStatus(duration, lateMin, earlyLeaveMin, setting))
                .workDuration(duration)
                .lateMinutes(lateMin)
                .earlyLeaveMinutes(earlyLeaveMin)
                .overtimeMinutes(overtimeMin)
                .attendanceType(request.getAttendanceType() != null ? request.getAttendanceType() : TeacherAttendanceEnums.AttendanceType.ADMIN)
                .location(request.getLocation())
                .ipAddress(request.getIpAddress())
                .device(request.getDevice())
                .remarks(request.getRemarks())
                .createdBy(username) // Set auditor
                .deleted(false)
                .build();

        TeacherAttendance saved = attendanceRepository.save(attendance);
        return attendanceMapper.toResponse(saved);
    }

    @Override
    @Transactional
    public AttendanceDto.AttendanceResponse editManualAttendance(Long id, AttendanceDto.ManualAttendanceRequest request, String username) {
        // The record is loaded by ID alone, and its teacher and date are never changed here; only
        // times, figures, status and remarks can change.
        TeacherAttendance attendance = attendanceRepository.findById(id)
                .orElseThrow(() -> new ResourceNotFoundException("Attendance record not found with ID: " + id));

        AttendanceSetting setting = getSetting();

        // Figures are recomputed only when both times are given. If either is missing, the stored
        // times and figures stay as they were and only an explicit status is applied.
        if (request.getCheckInTime() != null && request.getCheckOutTime() != null) {
            double duration = calculateDurationHours(request.getCheckInTime(), request.getCheckOutTime());
            attendance.setCheckInTime(request.getCheckInTime());
            attendance.setCheckOutTime(request.getCheckOutTime());
            attendance.setWorkDuration(duration);

            int lateMin = calculateLateMinutes(request.getCheckInTime().toLocalTime(), setting);
            attendance.setLateMinutes(lateMin);

            int earlyLeaveMin = calculateEarlyLeaveMinutes(request.getCheckOutTime().toLocalTime(), setting);
            attendance.setEarlyLeaveMinutes(earlyLeaveMin);

            int overtimeMin = calculateOvertimeMinutes(duration, setting);
            attendance.setOvertimeMinutes(overtimeMin);

            attendance.setAttendanceStatus(request.getAttendanceStatus() != null ? request.getAttendanceStatus()
                    : determineAttendanceStatus(duration, lateMin, earlyLeaveMin, setting));
        } else if (request.getAttendanceStatus() != null) {
            attendance.setAttendanceStatus(request.getAttendanceStatus());
        }

        if (request.getRemarks() != null) {
            attendance.setRemarks(request.getRemarks());
        }
        attendance.setUpdatedBy(username); // Set auditor

        TeacherAttendance saved = attendanceRepository.save(attendance);
        return attendanceMapper.toResponse(saved);
    }

    @Override
    @Transactional
    public void deleteManualAttendance(Long id, String username) {
        TeacherAttendance attendance = attendanceRepository.findById(id)
                .orElseThrow(() -> new ResourceNotFoundException("Attendance record not found with ID: " + id));
        // Soft delete: the row stays but carries the deleted flag, which the lookup for today and
        // the duplicate check for manual entries both filter on.
        attendance.setDeleted(true);
        attendance.setUpdatedBy(username); // Set auditor
        attendanceRepository.save(attendance);
    }

    // --- HELPER METHODS ---

    private AttendanceSetting getSetting() {
        // The first non-deleted setting row wins. Without one, this call uses unsaved defaults:
        // 09:00 to 17:00, 10 grace minutes, 4 half-day hours, and 8 hours for both the full day
        // and the overtime threshold.
        return settingRepository.findFirstByDeletedFalse().orElseGet(() ->
                AttendanceSetting.builder()
                        .officeStartTime(LocalTime.of(9, 0))
                        .officeEndTime(LocalTime.of(17, 0))
                        .gracePeriodMinutes(10)
                        .minHalfDayHours(4.0)
                        .minWorkingHours(8.0)
                        .overtimeAfterHours(8.0)
                        .deleted(false)
                        .build()
        );
    }

    private int calculateLateMinutes(LocalTime checkIn, AttendanceSetting setting) {
        // An arrival before office start gives a negative value, which falls through to zero. The
        // grace period is subtracted, not merely waived: under the defaults a 09:25 arrival is 25
        // minutes, minus 10 gives 15, while 09:08 gives 0.
        long minutesLate = Duration.between(setting.getOfficeStartTime(), checkIn).toMinutes();
        if (minutesLate > setting.getGracePeriodMinutes()) {
            return (int) (minutesLate - setting.getGracePeriodMinutes());
        }
        return 0;
    }

    private int calculateEarlyLeaveMinutes(LocalTime checkOut, AttendanceSetting setting) {
        // With a 17:00 end, leaving at 16:30 gives 30 minutes, and leaving at or after the end
        // gives 0. No grace period applies here.
        if (checkOut.isBefore(setting.getOfficeEndTime())) {
            return (int) Duration.between(checkOut, setting.getOfficeEndTime()).toMinutes();
        }
        return 0;
    }

    private double calculateDurationHours(LocalDateTime checkIn, LocalDateTime checkOut) {
        // toMinutes drops partial minutes, and a check-out before check-in gives 0.0 hours instead
        // of a negative duration.
        long minutes = Duration.between(checkIn, checkOut).toMinutes();
        if (minutes < 0) return 0.0;
        return minutes / 60.0;
    }

    private int calculateOvertimeMinutes(double durationHours, AttendanceSetting setting) {
        if (durationHours > setting.getOvertimeAfterHours()) {
            // Rounded to the nearest minute. For example, 8.5 hours against an 8-hour threshold
            // gives round(0.5 × 60) = 30.
            return (int) Math.round((durationHours - setting.getOvertimeAfterHours()) * 60);
        }
        return 0;
    }

    /**
     * The checks run in order and the first match wins, so duration thresholds outrank lateness,
     * and lateness outranks early leave.
     */
    private TeacherAttendanceEnums.AttendanceStatus determineAttendanceStatus(double workDuration, int lateMinutes, int earlyLeaveMinutes, AttendanceSetting setting) {
        if (workDuration < setting.getMinHalfDayHours()) {
            return TeacherAttendanceEnums.AttendanceStatus.ABSENT;
        }
        // The full-day threshold is relaxed by the grace period in hours. With the defaults that
        // is 8 − 10/60 ≈ 7.83 hours, so 7.9 hours passes but 7.5 hours is HALF_DAY.
        if (workDuration < setting.getMinWorkingHours() - setting.getGracePeriodMinutes() / 60.0) {
            return TeacherAttendanceEnums.AttendanceStatus.HALF_DAY;
        }
        // A day that meets the threshold after a late arrival is LATE even if the teacher also
        // left early.
        if (lateMinutes > 0) {
            return TeacherAttendanceEnums.AttendanceStatus.LATE;
        }
        if (earlyLeaveMinutes > 0) {
            return TeacherAttendanceEnums.AttendanceStatus.EARLY_LEAVE;
        }
        return TeacherAttendanceEnums.AttendanceStatus.PRESENT;
    }
}
