package com.solledex.NambaSchool.teacherattendance.specification;

import com.solledex.NambaSchool.teacherattendance.entity.LeaveRequest;
import com.solledex.NambaSchool.teacherattendance.enums.TeacherAttendanceEnums;

import jakarta.persistence.criteria.Predicate;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.springframework.data.jpa.domain.Specification;

/**
 * Filters for the admin leave request list. Every null argument adds no filter; soft-deleted
 * requests are always left out. The year matches the year of fromDate, the year a request's
 * balance is charged to. fromDate and toDate keep requests that overlap that range, both ends
 * inclusive.
 */
public class LeaveRequestSpecification {

    private LeaveRequestSpecification() {
    }

    public static Specification<LeaveRequest> filterLeaveRequests(Long teacherId,
                                                                  TeacherAttendanceEnums.LeaveRequestStatus status,
                                                                  Long policyId, Integer year,
                                                                  LocalDate fromDate, LocalDate toDate) {
        return (root, query, cb) -> {
            List<Predicate> predicates = new ArrayList<>();
            predicates.add(cb.isFalse(root.<Boolean>get("deleted")));

            if (teacherId != null) {
                predicates.add(cb.equal(root.get("teacher").get("id"), teacherId));
            }
            if (status != null) {
                predicates.add(cb.equal(root.get("status"), status));
            }
            if (policyId != null) {
                predicates.add(cb.equal(root.get("leavePolicy").get("id"), policyId));
            }
            if (year != null) {
                predicates.add(cb.between(root.<LocalDate>get("fromDate"), LocalDate.of(year, 1, 1), LocalDate.of(year, 12, 31)));
            }
            if (fromDate != null) {
                predicates.add(cb.greaterThanOrEqualTo(root.<LocalDate>get("toDate"), fromDate));
            }
            if (toDate != null) {
                predicates.add(cb.lessThanOrEqualTo(root.<LocalDate>get("fromDate"), toDate));
            }
            return cb.and(predicates.toArray(new Predicate[0]));
        };
    }
}
