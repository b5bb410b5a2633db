package com.solledex.NambaSchool.studentRegister;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface StudentRepository extends JpaRepository<Student, Long> {

    public Optional<Student> findByEmail(String email);
    public Optional<Student> findByMobile(Long mobile);

    // Find students by standard
    public List<Student> findByStandard(Long standard);


    // Check if student exists by admission number
    boolean existsByAdmissionNumber(String admissionNumber);

    // Find by admission number and standard
    Optional<Student> findByAdmissionNumberAndStandard(String admissionNumber, Long standard);

    // Find by admission number
    Optional<Student> findByAdmissionNumber(String admissionNumber);

    Long countByStandard(Long standard);

    List<Student> findByCurrentClassIdAndStudentStatus(Long currentClassId, StudentStatus studentStatus);
}
