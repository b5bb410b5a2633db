/*
 * JPA entity for one named holiday on one date. holiday_date carries no unique constraint, so two
 * rows may share a date, and deleted is a nullable Boolean column.
 */
package com.solledex.NambaSchool.teacherattendance.entity;

import com.solledex.NambaSchool.teacherattendance.enums.TeacherAttendanceEnums;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.time.LocalDate;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Entity
@Table(name = "school_holiday")
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SchoolHoliday {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "id")
    private Long id;

    @Column(name = "holiday_name")
    private String holidayName;

    @Column(name = "holiday_date")
    private LocalDate holidayDate;

    /**
     * Stored by constant name, so renaming a HolidayType constant leaves rows saved under the old
     * name unreadable.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "holiday_type")
    private TeacherAttendanceEnums.HolidayType holidayType;

    @Column(name = "created_by")
    private String createdBy;

    @Column(name = "updated_by")
    private String updatedBy;

    @Column(name = "deleted")
    private Boolean deleted;
}
