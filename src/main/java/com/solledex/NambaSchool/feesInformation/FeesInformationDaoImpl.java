/*
 * Implements the fees DAO by handing each call straight to FeesInformationRepository, with no
 * logic of its own.
 */
package com.solledex.NambaSchool.feesInformation;

import java.util.List;
import java.util.Optional;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Repository;

@Repository
@AllArgsConstructor
public class FeesInformationDaoImpl implements FeesInformationDao {
    private final FeesInformationRepository feesInformationRepository;

    /**
     * save inserts when the id is null and merges otherwise; the entity's PrePersist/PreUpdate
     * hook recomputes total during it.
     */
    @Override
    public FeesInformation createFees(FeesInformation feesInformation) {
        return feesInformationRepository.save(feesInformation);
    }

    @Override
    public List<FeesInformation> findAll() {
        return feesInformationRepository.findAll();
    }

    /**
     * Returns an empty Optional when no row has this id; callers decide how to report that.
     */
    @Override
    public Optional<FeesInformation> findById(Long id) {
        return feesInformationRepository.findById(id);
    }

    @Override
    public void deleteById(Long id) {
        feesInformationRepository.deleteById(id);
    }

    @Override
    public void delete(FeesInformation feesInformation) {
        feesInformationRepository.delete(feesInformation);
    }
}
