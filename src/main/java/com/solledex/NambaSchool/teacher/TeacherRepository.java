/*
 * Spring Data repository for teacher entities. A native query joins the teacher_assigned_class_ids
 * collection table to find teachers assigned to a class, one result per matching row, so a class
 * id listed twice for a teacher returns that teacher twice. Other queries find teachers by subject
 * and class, email, employee id, mobile or active status.
 */
package com.solledex.NambaSchool.teacher;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface TeacherRepository extends JpaRepository<TeacherModel, Long> {

        // Teacher assignment queries via collection table
        @Query(value = "SELECT t.* FROM teacher_model t " +
                        "JOIN teacher_assigned_class_ids ac ON t.id = ac.teacher_id " +
                        "WHERE ac.class_id = :classId", nativeQuery = true)
        List<TeacherModel> findByAssignedClassId(@Param("classId") Long classId);

        /**
         * Both membership tests must hold, so a teacher is returned only when the subject id is in
         * subjectsTaken and the class id is in assignedClassIds.
         */
        @Query("SELECT t FROM TeacherModel t " +
                        "WHERE :subjectId IN elements(t.subjectsTaken) AND :classId IN elements(t.assignedClassIds)")
        List<TeacherModel> findBySubjectIdAndclassId(@Param("subjectId") Long subjectId,
                        @Param("classId") Long classId);

        Optional<TeacherModel> findByEmail(String email);

        Optional<TeacherModel> findByEmployeeId(String employeeId);

        Optional<TeacherModel> findByMobile(Long mobile);

        List<TeacherModel> findAllByEmail(String email);

        List<TeacherModel> findAllByMobile(Long mobile);

        /**
         * True when a teacher other than the given id has this email; for example, teacher 5
         * checked against its own email alone gives false.
         */
        boolean existsByEmailAndIdNot(String email, Long id);

        boolean existsByMobileAndIdNot(Long mobile, Long id);

        /**
         * Returns only teachers whose status is true.
         */
        List<TeacherModel> findByStatusTrue();

}
