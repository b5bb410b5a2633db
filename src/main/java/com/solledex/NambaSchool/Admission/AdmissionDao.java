/*
 * Persistence operations for Admission records: save, update, lookup by id, by id list or by
 * standard, delete by id, and an admission-number existence check.
 */
package com.solledex.NambaSchool.Admission;

import java.util.List;
import java.util.Optional;

public interface AdmissionDao {
    Admission saveAdmission(Admission admisssion);

    List<Admission> getAllAdmission();
    Optional<Admission> findByAdmissionId(Long id);

    void deleteByAdmissionId(Long id);

    Admission updateByAdmissionId(Admission admisssion);

    List<Admission> findAllById(List<Long> admisssionIds);
    List<Admission> findbyStandard(Long id);

    boolean isAdmissionNumberExists(String admissionNumber);
}
