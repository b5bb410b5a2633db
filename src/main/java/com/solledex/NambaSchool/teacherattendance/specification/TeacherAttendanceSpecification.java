/*
 * Builds a JPA Criteria filter for attendance lists. One lambda collects predicates on the
 * attendance row and, for designation only, on its joined teacher, then ANDs them together. The
 * filters are independent, so a single date, a month/year pair and a from/to range can all be
 * given at once, and a row must satisfy every one of them.
 */
package com.solledex.NambaSchool.teacherattendance.specification;

import com.solledex.NambaSchool.teacher.TeacherModel;
import com.solledex.NambaSchool.teacherattendance.entity.TeacherAttendance;
import com.solledex.NambaSchool.teacherattendance.enums.TeacherAttendanceEnums;

import jakarta.persistence.criteria.Join;
import jakarta.persistence.criteria.Predicate;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.springframework.data.jpa.domain.Specification;

/**
 * Filters for attendance lists. Every null argument adds no filter; soft-deleted rows are always
 * left out. Date bounds are inclusive.
 */
public class TeacherAttendanceSpecification {

    /**
     * Private constructor: the class only hands out static specifications.
     */
    private TeacherAttendanceSpecification() {
    }

    public static Specification<TeacherAttendance> filterAttendance(String employeeId, String designation,
                                                                    TeacherAttendanceEnums.AttendanceStatus status,
                                                                    LocalDate date, Integer month, Integer year,
                                                                    LocalDate fromDate, LocalDate toDate) {
        // The arguments are captured here; Spring Data calls the lambda each time it builds the
        // query.
        return (root, query, cb) -> {
            List<Predicate> predicates = new ArrayList<>();
            // Added first and unconditionally, so even a call with every argument null still
            // yields a non-empty AND.
            predicates.add(cb.isFalse(root.<Boolean>get("deleted")));

            // Blank text counts as no filter, and the value is trimmed before it is compared, so "
            // T01 " matches "T01".
            if (employeeId != null && !employeeId.trim().isEmpty()) {
                predicates.add(cb.equal(root.get("employeeId"), employeeId.trim()));
            }
            if (designation != null && !designation.trim().isEmpty()) {
                // root.join defaults to an inner join, added only when designation is given, so
                // other queries do not pay for the join.
                Join<TeacherAttendance, TeacherModel> teacher = root.join("teacher");
                predicates.add(cb.equal(teacher.get("designation"), designation.trim()));
            }
            if (status != null) {
                predicates.add(cb.equal(root.get("attendanceStatus"), status));
            }
            if (date != null) {
                predicates.add(cb.equal(root.get("attendanceDate"), date));
            }
            if (month != null) {
                // Calls the database's month function on the date. Given without year, month=3
                // matches March rows of every year.
                predicates.add(cb.equal(cb.function("month", Integer.class, root.get("attendanceDate")), month));
            }
            if (year != null) {
                predicates.add(cb.equal(cb.function("year", Integer.class, root.get("attendanceDate")), year));
            }
            // The bound is inclusive, so passing the same day as fromDate and toDate selects
            // exactly that day.
            if (fromDate != null) {
                predicates.add(cb.greaterThanOrEqualTo(root.<LocalDate>get("attendanceDate"), fromDate));
            }
            if (toDate != null) {
                predicates.add(cb.lessThanOrEqualTo(root.<LocalDate>get("attendanceDate"), toDate));
            }
            // Never empty, thanks to the deleted predicate added first.
            return cb.and(predicates.toArray(new Predicate[0]));
        };
    }
}
