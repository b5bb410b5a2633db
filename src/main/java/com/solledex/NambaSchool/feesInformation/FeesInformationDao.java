/*
 * Persistence operations the fees service uses, kept apart from the Spring Data repository that
 * carries them out.
 */
package com.solledex.NambaSchool.feesInformation;

import java.util.List;
import java.util.Optional;

public interface FeesInformationDao {
    FeesInformation createFees(FeesInformation feesInformation);
    List<FeesInformation> findAll();
    Optional<FeesInformation> findById(Long id);
    void deleteById(Long id);
    void delete(FeesInformation feesInformation);
}
