/*
 * Spring Data repository; findByStudentId is derived through the student relation and returns all
 * of that student's rows.
 */
package com.solledex.NambaSchool.schoolregistration;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface StudentPassedStandardRepository
        extends JpaRepository<StudentPassedStandard, Long> {

    List<StudentPassedStandard> findByStudentId(Long studentId);
}
