/*
 * JPA entity holding one day's check-in and check-out for a teacher. The date is a LocalDate while
 * both punches are LocalDateTime, so a check-out can fall on a later calendar day than
 * attendanceDate. Status and type are stored by enum constant name, duration is a Double, and the
 * late, early-leave and overtime figures are whole minutes.
 */
package com.solledex.NambaSchool.teacherattendance.entity;

import com.solledex.NambaSchool.teacher.TeacherModel;
import com.solledex.NambaSchool.teacherattendance.enums.TeacherAttendanceEnums;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

import java.time.LocalDate;
import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One attendance row per teacher per date. Rows are soft deleted through the deleted flag.
 */
@Entity
@Table(name = "teacher_attendance")
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TeacherAttendance {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "id")
    private Long id;

    /**
     * A plain copy kept beside the teacher link, so a later change to the teacher's employeeId
     * does not reach existing rows.
     */
    @Column(name = "employee_id")
    private String employeeId;

    /**
     * ManyToOne fetches eagerly by default, so each attendance row loaded brings its teacher with
     * it.
     */
    @ManyToOne
    @JoinColumn(name = "teacher_id")
    private TeacherModel teacher;

    @Column(name = "attendance_date")
    private LocalDate attendanceDate;

    @Column(name = "check_in_time")
    private LocalDateTime checkInTime;

    @Column(name = "check_out_time")
    private LocalDateTime checkOutTime;

    @Enumerated(EnumType.STRING)
    @Column(name = "attendance_status")
    private TeacherAttendanceEnums.AttendanceStatus attendanceStatus;

    @Column(name = "work_duration")
    private Double workDuration;

    @Column(name = "late_minutes")
    private Integer lateMinutes;

    @Column(name = "early_leave_minutes")
    private Integer earlyLeaveMinutes;

    @Column(name = "overtime_minutes")
    private Integer overtimeMinutes;

    // Biometric check-outs append to the remarks, so they can grow past a VARCHAR.
    @Column(name = "remarks", columnDefinition = "TEXT")
    private String remarks;

    @Enumerated(EnumType.STRING)
    @Column(name = "attendance_type")
    private TeacherAttendanceEnums.AttendanceType attendanceType;

    @Column(name = "location")
    private String location;

    /**
     * location, ipAddress and device are free text recorded per row.
     */
    @Column(name = "ip_address")
    private String ipAddress;

    @Column(name = "device")
    private String device;

    @Column(name = "created_by")
    private String createdBy;

    @Column(name = "updated_by")
    private String updatedBy;

    @Column(name = "deleted")
    private Boolean deleted;
}
