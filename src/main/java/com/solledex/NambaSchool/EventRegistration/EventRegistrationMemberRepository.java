/*
 * Spring Data derives each query from its method name. findByStudentClassAssignmentStudentId
 * follows studentClassAssignment, then student, then id, to return every membership of one
 * student.
 */
package com.solledex.NambaSchool.EventRegistration;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface EventRegistrationMemberRepository
        extends JpaRepository<EventRegistrationMember, Long> {

    List<EventRegistrationMember> findByRegistrationId(Long registrationId);

    List<EventRegistrationMember> findByStudentClassAssignmentStudentId(Long studentId);
}
