/*
 * Looks up non-deleted school holidays by exact date, by date range, or all together.
 */
package com.solledex.NambaSchool.teacherattendance.repository;

import com.solledex.NambaSchool.teacherattendance.entity.SchoolHoliday;

import java.time.LocalDate;
import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface SchoolHolidayRepository extends JpaRepository<SchoolHoliday, Long> {
    /**
     * Expects at most one live holiday per date.
     */
    Optional<SchoolHoliday> findByHolidayDateAndDeletedFalse(LocalDate holidayDate);
    /**
     * Both range ends are inclusive, so holidays on the start and end dates are returned.
     */
    List<SchoolHoliday> findAllByHolidayDateBetweenAndDeletedFalse(LocalDate startDate, LocalDate endDate);
    List<SchoolHoliday> findAllByDeletedFalse();
}
