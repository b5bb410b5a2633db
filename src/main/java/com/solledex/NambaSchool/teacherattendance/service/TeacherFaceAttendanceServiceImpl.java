/*
 * Keeps one face profile per teacher and records face-based daily check-in and check-out.
 * Enrollment creates or updates the teacher's non-deleted profile, the two list methods read only
 * active, non-deleted profiles, and deletion is a soft flag that takes a profile out of both
 * lists. A punch resolves the teacher by employee ID, loads today's attendance row and either
 * checks in, checks out or reports that nothing changed. Times are judged against the first
 * non-deleted attendance setting, or built-in defaults when none is stored. No face matching
 * happens here: the punch acts on the employee ID and optional confidence carried in the request.
 */
package com.solledex.NambaSchool.teacherattendance.service;

import com.solledex.NambaSchool.exception.ResourceNotFoundException;
import com.solledex.NambaSchool.teacher.TeacherModel;
import com.solledex.NambaSchool.teacher.TeacherRepository;
import com.solledex.NambaSchool.teacherattendance.dto.TeacherFaceDto;
import com.solledex.NambaSchool.teacherattendance.entity.AttendanceSetting;
import com.solledex.NambaSchool.teacherattendance.entity.TeacherAttendance;
import com.solledex.NambaSchool.teacherattendance.entity.TeacherFaceProfile;
import com.solledex.NambaSchool.teacherattendance.enums.TeacherAttendanceEnums;
import com.solledex.NambaSchool.teacherattendance.repository.AttendanceSettingRepository;
import com.solledex.NambaSchool.teacherattendance.repository.TeacherAttendanceRepository;
import com.solledex.NambaSchool.teacherattendance.repository.TeacherFaceProfileRepository;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Lombok builds a constructor for the four final repositories, which Spring uses to inject them
 * when it creates this service bean.
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class TeacherFaceAttendanceServiceImpl implements TeacherFaceAttendanceService {

    private final TeacherFaceProfileRepository faceProfileRepository;
    private final TeacherRepository teacherRepository;
    private final TeacherAttendanceRepository attendanceRepository;
    private final AttendanceSettingRepository settingRepository;

    @Override
    @Transactional
    public TeacherFaceDto.FaceProfileResponse enrollTeacherFace(TeacherFaceDto.EnrollRequest request, String username) {
        // Rejects the request unless it has a teacher ID or a non-blank employee ID, plus a
        // non-blank embedding. For example, a null teacher ID with employee ID "  " fails here.
        // When both IDs are present, the teacher ID wins and the employee ID is ignored.
        if ((request.getTeacherId() == null && (request.getEmployeeId() == null || request.getEmployeeId().trim().isEmpty())) || 
            request.getFaceEmbedding() == null || request.getFaceEmbedding().trim().isEmpty()) {
            throw new IllegalArgumentException("Teacher ID/Employee ID and face embeddings are required for enrollment.");
        }

        TeacherModel teacher;
        if (request.getTeacherId() != null) {
            teacher = teacherRepository.findById(request.getTeacherId())
                    .orElseThrow(() -> new ResourceNotFoundException("Teacher not found with ID: " + request.getTeacherId()));
        } else {
            teacher = teacherRepository.findByEmployeeId(request.getEmployeeId())
                    .orElseThrow(() -> new ResourceNotFoundException("Teacher not found with Employee ID: " + request.getEmployeeId()));
        }

        // Only a non-deleted profile is reused. After a soft delete this finds nothing, so a new
        // row is built and the deleted one stays as it was.
        Optional<TeacherFaceProfile> existingOpt = faceProfileRepository.findByTeacherIdAndDeletedFalse(teacher.getId());
        TeacherFaceProfile profile;

        if (existingOpt.isPresent()) {
            // Update existing
            profile = existingOpt.get();
            profile.setFaceEmbedding(request.getFaceEmbedding());
            // A blank photo in an update keeps the stored photo. A new profile takes whatever
            // photo value the request holds, null included.
            if (request.getPhotoData() != null && !request.getPhotoData().trim().isEmpty()) {
                profile.setPhotoData(request.getPhotoData());
            }
            profile.setEnrolledAt(LocalDateTime.now());
            profile.setEnrolledBy(username);
            // Sets the profile active again, so a profile that is inactive but not deleted shows
            // up in the lists after re-enrollment.
            profile.setActive(true);
            profile.setDeleted(false);
        } else {
            // Create new
            profile = TeacherFaceProfile.builder()
                    .teacher(teacher)
                    .employeeId(teacher.getEmployeeId())
                    .faceEmbedding(request.getFaceEmbedding())
                    .photoData(request.getPhotoData())
                    .enrolledAt(LocalDateTime.now())
                    .enrolledBy(username)
                    .active(true)
                    .deleted(false)
                    .build();
        }

        TeacherFaceProfile saved = faceProfileRepository.save(profile);

        // The response reports enrollment as true because a profile has just been saved. The
        // employee ID comes from the teacher, not from the request.
        return TeacherFaceDto.FaceProfileResponse.builder()
                .profileId(saved.getId())
                .teacherId(teacher.getId())
                .employeeId(teacher.getEmployeeId())
                .teacherName(teacher.getDisplayName())
                .designation(teacher.getDesignation())
                .photo(teacher.getPhoto())
                .photoData(saved.getPhotoData())
                .faceEmbedding(saved.getFaceEmbedding())
                .enrolledAt(saved.getEnrolledAt())
                .isEnrolled(true)
                .build();
    }

    @Override
    @Transactional(readOnly = true)
    public List<TeacherFaceDto.FaceProfileResponse> getEnrolledFaces() {
        // Inactive or soft-deleted profiles are left out, so a teacher appears here only while
        // enrolled.
        List<TeacherFaceProfile> profiles = faceProfileRepository.findByDeletedFalseAndActiveTrue();
        return profiles.stream().map(profile -> {
            // Teacher fields are read through the profile's association inside the read-only
            // transaction. The employee ID comes from the copy stored on the profile.
            TeacherModel teacher = profile.getTeacher();
            return TeacherFaceDto.FaceProfileResponse.builder()
                    .profileId(profile.getId())
                    .teacherId(teacher.getId())
                    .employeeId(profile.getEmployeeId())
                    .teacherName(teacher.getDisplayName())
                    .designation(teacher.getDesignation())
                    .photo(teacher.getPhoto())
                    .photoData(profile.getPhotoData())
                    .faceEmbedding(profile.getFaceEmbedding())
                    .enrolledAt(profile.getEnrolledAt())
                    .isEnrolled(true)
                    .build();
        }).collect(Collectors.toList());
    }

    @Override
    @Transactional(readOnly = true)
    public List<TeacherFaceDto.FaceProfileResponse> getTeachersEnrollmentList() {
        // Every teacher is listed, whether or not they have a profile. The profiles are matched to
        // them by teacher ID below.
        List<TeacherModel> allTeachers = teacherRepository.findAll();
        List<TeacherFaceProfile> enrolledProfiles = faceProfileRepository.findByDeletedFalseAndActiveTrue();

        // When a teacher has more than one active, non-deleted profile, the merge function keeps
        // the first one met. Without it, Collectors.toMap would throw IllegalStateException on the
        // duplicate key.
        Map<Long, TeacherFaceProfile> profileMap = enrolledProfiles.stream()
                .collect(Collectors.toMap(p -> p.getTeacher().getId(), p -> p, (existing, replacement) -> existing));

        return allTeachers.stream().map(teacher -> {
            TeacherFaceProfile profile = profileMap.get(teacher.getId());
            // A teacher counts as enrolled only with an active, non-deleted profile. Otherwise
            // every profile-derived field in the row is null.
            boolean isEnrolled = profile != null;

            // Results are sorted with Comparator.comparing on display name, which uses
            // case-sensitive String order and throws NullPointerException if any name is null.
            return TeacherFaceDto.FaceProfileResponse.builder()
                    .profileId(isEnrolled ? profile.getId() : null)
                    .teacherId(teacher.getId())
                    .employeeId(teacher.getEmployeeId())
                    .teacherName(teacher.getDisplayName())
                    .designation(teacher.getDesignation())
                    .photo(teacher.getPhoto())
                    .photoData(isEnrolled ? profile.getPhotoData() : null)
                    .faceEmbedding(isEnrolled ? profile.getFaceEmbedding() : null)
                    .enrolledAt(isEnrolled ? profile.getEnrolledAt() : null)
                    .isEnrolled(isEnrolled)
                    .build();
        }).sorted(Comparator.comparing(TeacherFaceDto.FaceProfileResponse::getTeacherName))
          .collect(Collectors.toList());
    }

    @Override
    @Transactional
    public void deleteFaceProfile(Long teacherId, String username) {
        // Only a non-deleted profile can be deleted. A second delete for the same teacher finds
        // nothing and raises ResourceNotFoundException.
        TeacherFaceProfile profile = faceProfileRepository.findByTeacherIdAndDeletedFalse(teacherId)
                .orElseThrow(() -> new ResourceNotFoundException("No active face profile found for teacher ID: " + teacherId));
        
        // Both flags are cleared so neither list query returns the profile. The row itself is
        // kept.
        profile.setDeleted(true);
        profile.setActive(false);
        faceProfileRepository.save(profile);
    }

    @Override
    @Transactional
    public TeacherFaceDto.PunchResponse punchFaceAttendance(TeacherFaceDto.PunchRequest request, String username) {
        if (request.getEmployeeId() == null || request.getEmployeeId().trim().isEmpty()) {
            throw new IllegalArgumentException("Employee ID is required for face punch.");
        }

        // The trimmed ID is used both for the lookup and as the value stored on a new attendance
        // row.
        String empId = request.getEmployeeId().trim();
        TeacherModel teacher = teacherRepository.findByEmployeeId(empId)
                .orElseThrow(() -> new ResourceNotFoundException("Teacher not found with Employee ID: " + empId));

        // Date and time are read from the system clock in two separate calls, and every later
        // calculation uses these two values.
        LocalDate today = LocalDate.now();
        LocalDateTime now = LocalDateTime.now();
        AttendanceSetting setting = getSetting();

        Optional<TeacherAttendance> attendanceOpt = attendanceRepository.findByTeacherIdAndAttendanceDateAndDeletedFalse(teacher.getId(), today);

        // A null punch type becomes AUTO. Only IN and OUT (in any letter case) are tested later,
        // so any other value acts like AUTO.
        String punchType = request.getPunchType() != null ? request.getPunchType().toUpperCase() : "AUTO";

        // This branch runs when there is no row for today, or a row exists whose check-in time is
        // null.
        if (attendanceOpt.map(TeacherAttendance::getCheckInTime).isEmpty()) {
            // First punch of the day -> Check In
            if ("OUT".equals(punchType)) {
                throw new IllegalStateException("Teacher has not checked in today yet. Cannot punch OUT.");
            }

            // Lateness is measured from the time-of-day part of now. For example, with a 09:00
            // start and 15 minutes' grace, a check-in at 09:20 gives 5 minutes and the status
            // LATE.
            int lateMins = calculateLateMinutes(now.toLocalTime(), setting);
            TeacherAttendanceEnums.AttendanceStatus status = lateMins > 0 ? 
                    TeacherAttendanceEnums.AttendanceStatus.LATE : 
                    TeacherAttendanceEnums.AttendanceStatus.PRESENT;

            // Reusing the ID of an existing row that has no check-in makes save update that row
            // instead of inserting a second one for the same date.
            TeacherAttendance newAttendance = TeacherAttendance.builder()
                    .id(attendanceOpt.map(TeacherAttendance::getId).orElse(null))
                    .employeeId(empId)
                    .teacher(teacher)
                    .attendanceDate(today)
                    .checkInTime(now)
                    .attendanceStatus(status)
                    .lateMinutes(lateMins)
                    .attendanceType(TeacherAttendanceEnums.AttendanceType.FACE_RECOGNITION)
                    .location(request.getLocation() != null ? request.getLocation() : "Camera Kiosk")
                    .device(request.getDevice() != null ? request.getDevice() : "Web Camera")
                    .remarks("Face Punch In (Confidence: " + (request.getConfidence() != null ? (Math.round(request.getConfidence() * 100)) + "%" : "Verified") + ")" + (request.getRemarks() != null ? " - " + request.getRemarks() : ""))
                    .createdBy(username != null ? username : "FACE_SYSTEM")
                    .deleted(false)
                    .build();

            TeacherAttendance saved = attendanceRepository.save(newAttendance);

            String msg = lateMins > 0 ? 
                    String.format("Check-in successful! Welcome, %s. Note: Marked late by %d minutes.", teacher.getDisplayName(), lateMins) : 
                    String.format("Check-in successful! Welcome, %s.", teacher.getDisplayName());

            // Work duration is 0.0 at check-in. It is only computed at check-out.
            return TeacherFaceDto.PunchResponse.builder()
                    .teacherId(teacher.getId())
                    .employeeId(empId)
                    .teacherName(teacher.getDisplayName())
                    .designation(teacher.getDesignation())
                    .punchType("IN")
                    .punchTime(now)
                    .status(saved.getAttendanceStatus())
                    .lateMinutes(lateMins)
                    .workDuration(0.0)
                    .photo(teacher.getPhoto())
                    .message(msg)
                    .build();
        } else {
            // Second or more punch -> Check Out, or already in / already completed
            TeacherAttendance attendance = attendanceOpt.get();

            // A finished day is reported back without saving, whatever the punch type, and the
            // punch time shown is the stored check-out.
            if (attendance.getCheckOutTime() != null) {
                // Already completed
                return TeacherFaceDto.PunchResponse.builder()
                        .teacherId(teacher.getId())
                        .employeeId(empId)
                        .teacherName(teacher.getDisplayName())
                        .designation(teacher.getDesignation())
                        .punchType("ALREADY_COMPLETED")
                        .punchTime(attendance.getCheckOutTime())
                        .status(attendance.getAttendanceStatus())
                        .lateMinutes(attendance.getLateMinutes())
                        .workDuration(attendance.getWorkDuration())
                        .photo(teacher.getPhoto())
                        .message(String.format("%s has already completed attendance for today (Checked out at %02d:%02d).", 
                                teacher.getDisplayName(), attendance.getCheckOutTime().getHour(), attendance.getCheckOutTime().getMinute()))
                        .build();
            }

            // An explicit IN after check-in changes nothing. AUTO and OUT fall through to the
            // check-out below.
            if ("IN".equals(punchType)) {
                return TeacherFaceDto.PunchResponse.builder()
                        .teacherId(teacher.getId())
                        .employeeId(empId)
                        .teacherName(teacher.getDisplayName())
                        .designation(teacher.getDesignation())
                        .punchType("ALREADY_IN")
                        .punchTime(attendance.getCheckInTime())
                        .status(attendance.getAttendanceStatus())
                        .lateMinutes(attendance.getLateMinutes())
                        .workDuration(0.0)
                        .photo(teacher.getPhoto())
                        .message(String.format("%s is already checked in for today at %02d:%02d.", 
                                teacher.getDisplayName(), attendance.getCheckInTime().getHour(), attendance.getCheckInTime().getMinute()))
                        .build();
            }

            // Execute Check Out
            attendance.setCheckOutTime(now);
            // Duration runs from the stored check-in to now, in hours. It feeds overtime and the
            // final status.
            double duration = calculateDurationHours(attendance.getCheckInTime(), now);
            attendance.setWorkDuration(duration);

            int earlyLeaveMins = calculateEarlyLeaveMinutes(now.toLocalTime(), setting);
            attendance.setEarlyLeaveMinutes(earlyLeaveMins);

            int overtimeMins = calculateOvertimeMinutes(duration, setting);
            attendance.setOvertimeMinutes(overtimeMins);

            // The status is recomputed at check-out, so a LATE set at check-in can become HALF_DAY
            // or ABSENT, or stay LATE.
            TeacherAttendanceEnums.AttendanceStatus finalStatus = determineAttendanceStatus(duration,
                    attendance.getLateMinutes(), earlyLeaveMins, setting);
            attendance.setAttendanceStatus(finalStatus);

            // The check-out note is appended after " | " so the check-in remarks are kept.
            attendance.setRemarks((attendance.getRemarks() != null ? attendance.getRemarks() + " | " : "")
                    + "Face Punch Out (Confidence: " + (request.getConfidence() != null ? (Math.round(request.getConfidence() * 100)) + "%" : "Verified") + ")");
            attendance.setUpdatedBy(username != null ? username : "FACE_SYSTEM");

            TeacherAttendance saved = attendanceRepository.save(attendance);

            return TeacherFaceDto.PunchResponse.builder()
                    .teacherId(teacher.getId())
                    .employeeId(empId)
                    .teacherName(teacher.getDisplayName())
                    .designation(teacher.getDesignation())
                    .punchType("OUT")
                    .punchTime(now)
                    .status(saved.getAttendanceStatus())
                    .lateMinutes(saved.getLateMinutes())
                    .workDuration(duration)
                    .photo(teacher.getPhoto())
                    .message(String.format("Check-out successful! Goodbye, %s. Total work: %.2f hrs.", teacher.getDisplayName(), duration))
                    .build();
        }
    }

    // Helper Methods
    private AttendanceSetting getSetting() {
        // When no non-deleted setting exists, the defaults are built in memory on each call and
        // never saved: 09:00 to 17:00, 15 minutes' grace, 4 hours for a half day, and 8 hours both
        // as the minimum day and as the overtime threshold.
        return settingRepository.findFirstByDeletedFalse().orElseGet(() -> AttendanceSetting.builder()
                .officeStartTime(LocalTime.of(9, 0))
                .officeEndTime(LocalTime.of(17, 0))
                .gracePeriodMinutes(15)
                .minHalfDayHours(4.0)
                .minWorkingHours(8.0)
                .overtimeAfterHours(8.0)
                .deleted(false)
                .build());
    }

    /**
     * Counts minutes from office start to check-in and subtracts the grace period once it is
     * passed. With a 09:00 start and 15 minutes' grace, 09:10 gives 0 and 09:40 gives 25. A
     * check-in before the start gives a negative count and returns 0.
     */
    private int calculateLateMinutes(LocalTime checkIn, AttendanceSetting setting) {
        long minutesLate = Duration.between(setting.getOfficeStartTime(), checkIn).toMinutes();
        if (minutesLate > setting.getGracePeriodMinutes()) {
            return (int) (minutesLate - setting.getGracePeriodMinutes());
        }
        return 0;
    }

    /**
     * Counts the minutes between check-out and office end, or 0 when leaving at or after the end.
     * For example, 16:30 against 17:00 gives 30.
     */
    private int calculateEarlyLeaveMinutes(LocalTime checkOut, AttendanceSetting setting) {
        if (checkOut.isBefore(setting.getOfficeEndTime())) {
            return (int) Duration.between(checkOut, setting.getOfficeEndTime()).toMinutes();
        }
        return 0;
    }

    private double calculateDurationHours(LocalDateTime checkIn, LocalDateTime checkOut) {
        // toMinutes drops leftover seconds. For example, 09:05 to 17:35 is 510 minutes, or 8.5
        // hours. A check-out before check-in yields 0.0.
        long minutes = Duration.between(checkIn, checkOut).toMinutes();
        if (minutes < 0) return 0.0;
        return minutes / 60.0;
    }

    private int calculateOvertimeMinutes(double workDurationHours, AttendanceSetting setting) {
        // Only the time beyond the threshold counts, rounded to whole minutes. For example, 8.5
        // hours against 8 gives 30.
        if (workDurationHours > setting.getOvertimeAfterHours()) {
            double overtimeHrs = workDurationHours - setting.getOvertimeAfterHours();
            return (int) Math.round(overtimeHrs * 60);
        }
        return 0;
    }

    private TeacherAttendanceEnums.AttendanceStatus determineAttendanceStatus(double workDurationHours, int lateMinutes, int earlyLeaveMinutes, AttendanceSetting setting) {
        // The checks run in this order, so a short day outranks lateness. With the defaults, under
        // 4 hours is ABSENT, under 7.75 hours (8 minus 15/60) is HALF_DAY, and a longer day is
        // LATE if any late minutes were recorded, else PRESENT.
        if (workDurationHours < setting.getMinHalfDayHours()) {
            return TeacherAttendanceEnums.AttendanceStatus.ABSENT;
        }
        if (workDurationHours < setting.getMinWorkingHours() - setting.getGracePeriodMinutes() / 60.0) {
            return TeacherAttendanceEnums.AttendanceStatus.HALF_DAY;
        }
        if (lateMinutes > 0) {
            return TeacherAttendanceEnums.AttendanceStatus.LATE;
        }
        return TeacherAttendanceEnums.AttendanceStatus.PRESENT;
    }
}
