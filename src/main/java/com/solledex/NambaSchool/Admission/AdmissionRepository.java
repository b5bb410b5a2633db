package com.solledex.NambaSchool.Admission;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface AdmissionRepository extends JpaRepository<Admission, Long> {

    //find Admission by Email
    Optional<Admission> findByEmail(String email);

    //find Admission by Mobile Number
    Optional<Admission> findByMobile(Long number);

    //find students by class
    List<Admission> findByStandard(Long standard);

    //check whether an admission number already exists
    boolean existsByAdmissionNumber(String admissionNumber);

    /**
     * Matches an admission number together with standard, the class id used as standard throughout
     * admissions.
     */
    Optional<Admission> findByAdmissionNumberAndStandard(
            String admissionNumber,
            Long standard
    );



}
