/*
 * JPA entity whose columns are all named explicitly. Times are LocalTime values without a date or
 * zone, the grace period is whole minutes, and the three thresholds are fractional hours held as
 * Double. Every field is boxed, so an unset threshold reads as null, not zero.
 */
package com.solledex.NambaSchool.teacherattendance.entity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.time.LocalTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Office hours and attendance thresholds of a school; one non-deleted row per tenant database is
 * used.
 */
@Entity
@Table(name = "attendance_setting")
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class AttendanceSetting {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "id")
    private Long id;

    @Column(name = "office_start_time")
    private LocalTime officeStartTime;

    @Column(name = "office_end_time")
    private LocalTime officeEndTime;

    @Column(name = "grace_period_minutes")
    private Integer gracePeriodMinutes;

    @Column(name = "min_half_day_hours")
    private Double minHalfDayHours;

    @Column(name = "min_working_hours")
    private Double minWorkingHours;

    @Column(name = "overtime_after_hours")
    private Double overtimeAfterHours;

    @Column(name = "created_by")
    private String createdBy;

    @Column(name = "updated_by")
    private String updatedBy;

    /**
     * A Boolean, so a row may hold null here as well as false; a query testing deleted = false
     * leaves out rows where it is null.
     */
    @Column(name = "deleted")
    private Boolean deleted;
}
