/*
 * Spring Data derives both queries from the method names. Category matching is exact, within a
 * single school.
 */
package com.solledex.NambaSchool.IdCardDesign;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface IdCardAssetLibraryRepository extends JpaRepository<IdCardAssetLibrary, Long> {
    List<IdCardAssetLibrary> findBySchoolId(Long schoolId);

    List<IdCardAssetLibrary> findBySchoolIdAndAssetCategory(Long schoolId, String assetCategory);
}
