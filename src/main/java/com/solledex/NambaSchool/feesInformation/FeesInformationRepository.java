/*
 * Spring Data repository for fee structures, with lookups by class and academic year and two JPQL
 * counts. The service uses the counts to stop one fee header being set twice for the same year and
 * class. Both counts walk from each fee category to its structure and then to that structure's
 * classes.
 */
package com.solledex.NambaSchool.feesInformation;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface FeesInformationRepository extends JpaRepository<FeesInformation, Long> {
    /**
     * The query is derived from the method name and follows the classEntities collection to its
     * id.
     */
    Optional<FeesInformation> findByClassEntities_Id(Long classId);

    /**
     * A class may hold several fee structures in one year (the duplicate check is per header), so
     * this returns all of them.
     */
    List<FeesInformation> findByAcademicYearIdAndClassEntities_Id(
            Long academicYearId,
            Long classEntityId
    );

    /**
     * Counts category rows once per matching class, so a header shared by two listed classes
     * counts twice; the caller only checks for a count above zero. Example: year 3, classes [1, 2]
     * and header [7] return at least 1 if any year-3 structure on class 2 already has header 7.
     */
    @Query("""
    SELECT COUNT(fc)
    FROM FeesCategory fc
    JOIN fc.feesInformation fi
    JOIN fi.classEntities c
    WHERE fi.academicYear.id = :academicId
      AND c.id IN :classIds
      AND fc.feesHeaders.id IN :categoryIds
""")
    Long countExistingFeesHeaders(
            @Param("academicId") Long academicId,
            @Param("classIds") List<Long> classIds,
            @Param("categoryIds") List<Long> categoryIds
    );



    /**
     * Same count, but it skips structure feesId, so an update is not blocked by the headers that
     * structure already holds.
     */
    @Query("""
    SELECT COUNT(fc)
    FROM FeesCategory fc
    JOIN fc.feesInformation fi
    JOIN fi.classEntities c
    WHERE fi.academicYear.id = :academicId
      AND c.id IN :classIds
      AND fc.feesHeaders.id IN :categoryIds
      AND fi.id <> :feesId
""")
    Long countExistingFeesHeadersWithoutcurrent(
            @Param("academicId") Long academicId,
            @Param("classIds") List<Long> classIds,
            @Param("categoryIds") List<Long> categoryIds,
            @Param("feesId") Long feesId
    );

    /**
     * Same filter as the earlier year-and-class finder, with the class id as the first argument.
     */
    List<FeesInformation> findByClassEntities_IdAndAcademicYear_Id(
            Long classEntitiesId,
            Long academicYearId
    );
}
