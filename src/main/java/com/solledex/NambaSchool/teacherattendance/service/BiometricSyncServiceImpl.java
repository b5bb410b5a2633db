/*
 * Turns batches of biometric punch logs into daily teacher attendance records, all in one
 * transaction. Each entry whose employee ID matches a teacher is tied to that teacher's record for
 * the punch date. If that record has no check-in yet, the punch becomes the check-in and lateness
 * is scored against the active setting. Otherwise a later punch becomes the check-out, and
 * duration, early leave, overtime and status are recomputed. Entries are handled in list order, so
 * which punch counts as check-in depends on the order in the batch.
 */
package com.solledex.NambaSchool.teacherattendance.service;

import com.solledex.NambaSchool.teacher.TeacherModel;
import com.solledex.NambaSchool.teacher.TeacherRepository;
import com.solledex.NambaSchool.teacherattendance.dto.BiometricSyncDto;
import com.solledex.NambaSchool.teacherattendance.entity.AttendanceSetting;
import com.solledex.NambaSchool.teacherattendance.entity.TeacherAttendance;
import com.solledex.NambaSchool.teacherattendance.enums.TeacherAttendanceEnums;
import com.solledex.NambaSchool.teacherattendance.repository.AttendanceSettingRepository;
import com.solledex.NambaSchool.teacherattendance.repository.TeacherAttendanceRepository;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
@Slf4j
public class BiometricSyncServiceImpl implements BiometricSyncService {

    private final TeacherAttendanceRepository attendanceRepository;
    private final TeacherRepository teacherRepository;
    private final AttendanceSettingRepository settingRepository;

    @Override
    @Transactional
    public void syncLogs(BiometricSyncDto syncDto) {
        // A null batch or an empty log list does nothing: no read and no write.
        if (syncDto == null || syncDto.getLogs() == null || syncDto.getLogs().isEmpty()) {
            return;
        }

        // The device serial is the same for every entry and is used only in remark text.
        String serialNumber = syncDto.getSerialNumber();

        for (BiometricSyncDto.LogEntry entry : syncDto.getLogs()) {
            String empId = entry.getEmployeeId();
            // Blank IDs are skipped silently; unknown IDs are logged and skipped, so one bad entry
            // does not stop the rest of the batch.
            if (empId == null || empId.trim().isEmpty()) {
                continue;
            }

            Optional<TeacherModel> teacherOpt = teacherRepository.findByEmployeeId(empId);
            if (teacherOpt.isEmpty()) {
                log.warn("Biometric Sync: Teacher not found with employee ID: {}", empId);
                continue;
            }

            TeacherModel teacher = teacherOpt.get();
            LocalDateTime punchTime = entry.getTimestamp();
            // The record date is the punch's own local date, so a punch after midnight goes to the
            // next day's record.
            LocalDate punchDate = punchTime.toLocalDate();
            String authMode = entry.getAuthMode() != null ? entry.getAuthMode() : "UNKNOWN";

            Optional<TeacherAttendance> attendanceOpt = attendanceRepository
                    .findByTeacherIdAndAttendanceDateAndDeletedFalse(teacher.getId(), punchDate);

            // True both when no record exists and when a record exists without a check-in; in the
            // second case its id is reused below, so the save targets that row instead of adding a
            // second record for the day.
            if (attendanceOpt.map(TeacherAttendance::getCheckInTime).isEmpty()) {
                // Initial Check-In scan of the day
                AttendanceSetting setting = getSetting();
                // A positive late value sets the initial status to LATE; otherwise the status is
                // PRESENT.
                int lateMinutes = calculateLateMinutes(punchTime.toLocalTime(), setting);

                TeacherAttendance checkInRecord = TeacherAttendance.builder()
                        .id(attendanceOpt.map(TeacherAttendance::getId).orElse(null))
                        .employeeId(empId)
                        .teacher(teacher)
                        .attendanceDate(punchDate)
                        .checkInTime(punchTime)
                        .attendanceStatus(lateMinutes > 0 ? TeacherAttendanceEnums.AttendanceStatus.LATE : TeacherAttendanceEnums.AttendanceStatus.PRESENT)
                        .lateMinutes(lateMinutes)
                        .attendanceType(TeacherAttendanceEnums.AttendanceType.BIOMETRIC)
                        .remarks("Biometric Check-in via device: " + serialNumber + " (Auth: " + authMode + ")")
                        .createdBy("SYSTEM_BIOMETRIC")
                        .deleted(false)
                        .build();

                attendanceRepository.save(checkInRecord);
                log.info("Biometric Check-In recorded for Teacher: {}, Date: {}", teacher.getDisplayName(), punchDate);
            } else {
                // Already checked in today, update check-out time if after current check-out
                TeacherAttendance attendance = attendanceOpt.get();
                // A punch that is not later than the stored check-in and check-out is ignored. Each
                // accepted punch recalculates duration, early leave, overtime and status.
                if (punchTime.isAfter(attendance.getCheckInTime())
                        && (attendance.getCheckOutTime() == null || punchTime.isAfter(attendance.getCheckOutTime()))) {
                    // The setting is only loaded for punches that are accepted as check-outs.
                    AttendanceSetting setting = getSetting();
                    attendance.setCheckOutTime(punchTime);

                    // Example: check-in 08:55 and punch 17:40 give 525 minutes, which is 8.75
                    // hours.
                    double durationHours = calculateDurationHours(attendance.getCheckInTime(), punchTime);
                    attendance.setWorkDuration(durationHours);

                    // Only the clock time is compared with office end: with an end of 17:00, a
                    // 16:30 punch gives 30 early-leave minutes.
                    int earlyLeaveMinutes = calculateEarlyLeaveMinutes(punchTime.toLocalTime(), setting);
                    attendance.setEarlyLeaveMinutes(earlyLeaveMinutes);

                    // With 8.75 hours worked and an 8-hour threshold, overtime is 45 minutes.
                    int overtimeMinutes = calculateOvertimeMinutes(durationHours, setting);
                    attendance.setOvertimeMinutes(overtimeMinutes);

                    // Late minutes come from the value stored at check-in, so a late arrival stays
                    // LATE even after a full day unless the hours fall below a threshold.
                    TeacherAttendanceEnums.AttendanceStatus finalStatus = determineAttendanceStatus(
                            durationHours, attendance.getLateMinutes(), earlyLeaveMinutes, setting);
                    attendance.setAttendanceStatus(finalStatus);

                    String newRemark = "Biometric Check-out via device: " + serialNumber + " (Auth: " + authMode + ")";
                    // Remarks build up over time: each accepted check-out punch adds another
                    // segment after " | ".
                    if (attendance.getRemarks() != null) {
                        attendance.setRemarks(attendance.getRemarks() + " | " + newRemark);
                    } else {
                        attendance.setRemarks(newRemark);
                    }
                    attendance.setUpdatedBy("SYSTEM_BIOMETRIC");

                    attendanceRepository.save(attendance);
                    log.info("Biometric Check-Out updated for Teacher: {}, Date: {}", teacher.getDisplayName(), punchDate);
                }
            }
        }
    }

    /**
     * Unlike the default in the settings service, this fallback is built but never saved, so each
     * call without an active row gets a fresh unsaved object with the same values.
     */
    private AttendanceSetting getSetting() {
        return settingRepository.findFirstByDeletedFalse()
                .orElseGet(() -> AttendanceSetting.builder()
                        .officeStartTime(LocalTime.of(9, 0))
                        .officeEndTime(LocalTime.of(17, 0))
                        .gracePeriodMinutes(10)
                        .minHalfDayHours(4.0)
                        .minWorkingHours(8.0)
                        .overtimeAfterHours(8.0)
                        .deleted(false)
                        .build());
    }

    /**
     * Minutes run from office start to the punch's clock time, so an early punch gives a negative
     * value and returns 0. With a 09:00 start and 10 grace minutes, 09:25 gives 25 − 10 = 15,
     * while 09:08 gives 0.
     */
    private int calculateLateMinutes(LocalTime checkIn, AttendanceSetting setting) {
        long minutesLate = Duration.between(setting.getOfficeStartTime(), checkIn).toMinutes();
        if (minutesLate > setting.getGracePeriodMinutes()) {
            return (int) (minutesLate - setting.getGracePeriodMinutes());
        }
        return 0;
    }

    private double calculateDurationHours(LocalDateTime start, LocalDateTime end) {
        // toMinutes drops leftover seconds, so 8h 59m 59s counts as 539 minutes, about 8.98 hours.
        long minutes = Duration.between(start, end).toMinutes();
        return minutes / 60.0;
    }

    /**
     * A punch at or after office end gives 0.
     */
    private int calculateEarlyLeaveMinutes(LocalTime checkOut, AttendanceSetting setting) {
        if (checkOut.isBefore(setting.getOfficeEndTime())) {
            return (int) Duration.between(checkOut, setting.getOfficeEndTime()).toMinutes();
        }
        return 0;
    }

    /**
     * The threshold is overtimeAfterHours. With 8 hours, 9.25 hours gives 75 minutes, rounded to
     * whole minutes.
     */
    private int calculateOvertimeMinutes(double durationHours, AttendanceSetting setting) {
        double expected = setting.getOvertimeAfterHours();
        if (durationHours > expected) {
            return (int) Math.round((durationHours - expected) * 60);
        }
        return 0;
    }

    /**
     * Checks run in order and the first match wins. Below minHalfDayHours the status is ABSENT.
     * Below full-day hours minus the grace period it is HALF_DAY. After that, lateness outranks
     * early leave. With the defaults the half-day cut is 8 − 10/60 ≈ 7.83 hours, so 7.9 hours with
     * 20 early minutes and no lateness gives EARLY_LEAVE, and 3.5 hours gives ABSENT.
     */
    private TeacherAttendanceEnums.AttendanceStatus determineAttendanceStatus(double workHours, int lateMinutes,
                                                                             int earlyLeaveMinutes, AttendanceSetting setting) {
        if (workHours < setting.getMinHalfDayHours()) {
            return TeacherAttendanceEnums.AttendanceStatus.ABSENT;
        }
        if (workHours < setting.getMinWorkingHours() - setting.getGracePeriodMinutes() / 60.0) {
            return TeacherAttendanceEnums.AttendanceStatus.HALF_DAY;
        }
        if (lateMinutes > 0) {
            return TeacherAttendanceEnums.AttendanceStatus.LATE;
        }
        if (earlyLeaveMinutes > 0) {
            return TeacherAttendanceEnums.AttendanceStatus.EARLY_LEAVE;
        }
        return TeacherAttendanceEnums.AttendanceStatus.PRESENT;
    }
}
