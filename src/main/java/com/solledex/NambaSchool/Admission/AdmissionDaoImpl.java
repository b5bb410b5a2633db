/*
 * Implements AdmissionDao by delegating each call straight to the Spring Data AdmissionRepository,
 * without adding any logic. Save and update both call repository save, which inserts or merges
 * depending on whether the entity is new.
 */
package com.solledex.NambaSchool.Admission;

import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class AdmissionDaoImpl implements AdmissionDao {

    @Autowired
    private AdmissionRepository admissionRepository;

    @Override
    public Admission saveAdmission(Admission admisssion) {
        return admissionRepository.save(admisssion);
    }

    @Override
    public List<Admission> getAllAdmission() {
        return admissionRepository.findAll();
    }

    @Override
    public Optional<Admission> findByAdmissionId(Long id) {
        return admissionRepository.findById(id);
    }

    @Override
    public void deleteByAdmissionId(Long id) {
        admissionRepository.deleteById(id);
    }

    @Override
    public Admission updateByAdmissionId(Admission admisssion) {
        return admissionRepository.save(admisssion);
    }


    @Override
    public List<Admission> findAllById(List<Long> admisssionIds) {
        // Spring Data's findAllById skips ids that do not exist, so the result can hold fewer
        // elements than the input list.
        return admissionRepository.findAllById(admisssionIds);
    }

    @Override
    public List<Admission> findbyStandard(Long id) {
        // Delegates to a derived query on the standard property, returning all admissions whose
        // standard matches the id.
        return admissionRepository.findByStandard(id);
    }

    @Override
    public boolean isAdmissionNumberExists(String admissionNumber) {
        // Answers with a boolean existence query, without loading the matching Admission.
        return admissionRepository.existsByAdmissionNumber(admissionNumber);
    }

    
}
