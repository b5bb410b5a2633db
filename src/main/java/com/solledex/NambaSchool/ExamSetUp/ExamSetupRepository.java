/*
 * Spring Data JPA repository for ExamSetup whose derived methods match on the examsLists
 * association.
 */
package com.solledex.NambaSchool.ExamSetUp;

import com.solledex.NambaSchool.ExamList.ExamsList;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

public interface ExamSetupRepository extends JpaRepository<ExamSetup, Long> {

    /**
     * Derived delete that removes every setup linked to the given ExamsList.
     */
    void deleteByExamsLists(ExamsList examsList);
    /**
     * The underscore walks into examsLists and compares its id.
     */
    boolean existsByExamsLists_Id(Long examsListId);

    // Query parameters are bound by the method's parameter names
    @Query("SELECT es FROM ExamSetup es JOIN es.applicableClasses c WHERE es.examsLists.id = :examListId AND c.id IN :classIds")
    List<ExamSetup> findExistingExamSetup(Long examListId, List<Long> classIds);
}
