/*
 * Spring Data JPA repository for StudentClassAssignment rows, which place a student in one
 * academic class assignment. They carry a roll number, a position and an active flag. Most lookups
 * filter by student, by class assignment, by class or by academic year. Some of them keep only
 * active rows. The @Query methods add the name search, the ordering used for roll generation and
 * batch counts and id lists over many class assignments.
 */
package com.solledex.NambaSchool.MainRepository;

import com.solledex.NambaSchool.Main.StudentClassAssignment;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface StudentClassAssignmentRepository extends JpaRepository<StudentClassAssignment, Long> {

	/**
	 * Returns an Optional, so a student with more than one active row makes Spring Data throw
	 * rather than pick one.
	 */
	Optional<StudentClassAssignment> findByStudentIdAndIsActiveTrue(Long studentId);

	Optional<StudentClassAssignment> findByStudentId(Long studentId);

	/**
	 * Highest id wins, so this returns the student's most recently inserted assignment whatever
	 * its year or active flag.
	 */
	Optional<StudentClassAssignment> findFirstByStudentIdOrderByIdDesc(Long studentId);

	Optional<StudentClassAssignment> findByStudentIdAndAcademicClassAssignment_AcademicYear_Id(Long studentId,
			Long academicYearId);

	List<StudentClassAssignment> findByAcademicClassAssignment_AcademicYear_Id(Long academicYearId);

	boolean existsByStudentIdAndAcademicYearId(Long studentId, Long academicYearId);

	List<StudentClassAssignment> findByAcademicClassAssignmentIdOrderById(Long academicClassAssignmentId);

	/**
	 * Orders by first name ignoring case, so "anil" sorts before "Bala". Rows with equal names
	 * then fall back to student id, which keeps the order the same on every call.
	 */
	@Query("""
			SELECT sca
			FROM StudentClassAssignment sca
			JOIN sca.student s
			WHERE sca.academicClassAssignment.id = :acaId
			ORDER BY LOWER(s.firstName) ASC, s.id ASC
			""")
	List<StudentClassAssignment> findStudentsForRollGeneration(Long acaId);
	
	List<StudentClassAssignment> findByAcademicClassAssignmentIdOrderByPositionAsc(Long academicClassAssignmentId);

	List<StudentClassAssignment> findByAcademicClassAssignmentIdAndIsActiveTrueOrderByPositionAsc(Long academicClassAssignmentId);

	/**
	 * Because the return type is the entity and not Optional, Spring Data returns null when there
	 * is no match.
	 */
	StudentClassAssignment findByStudentIdAndAcademicClassAssignmentId(Long studentId,
			Long academicClassAssignmentId);

	/**
	 * Passing null for academicYearId turns off the year condition and searches all years. The
	 * text then matches as a case-insensitive substring of any of the six listed fields.
	 */
	@Query("SELECT sca FROM StudentClassAssignment sca\n" + "JOIN sca.student s\n"
			+ "JOIN sca.academicClassAssignment aca\n" + "WHERE\n"
			+ "(:academicYearId IS NULL OR aca.academicYear.id = :academicYearId)\n" + "AND (\n"
			+ "\tLOWER(s.firstName) LIKE LOWER(CONCAT('%', :search, '%'))\n"
			+ "\tOR LOWER(s.lastName) LIKE LOWER(CONCAT('%', :search, '%'))\n"
			+ "\tOR LOWER(s.fatherName) LIKE LOWER(CONCAT('%', :search, '%'))\n"
			+ "\tOR LOWER(s.dateOfBirth) LIKE LOWER(CONCAT('%', :search, '%'))\n"
			+ "\tOR LOWER(s.admissionNumber) LIKE LOWER(CONCAT('%', :search, '%'))\n"
			+ "\tOR LOWER(sca.rollNumber) LIKE LOWER(CONCAT('%', :search, '%'))\n" + ")\n")
	List<StudentClassAssignment> searchStudents(@Param("search") String search,
			@Param("academicYearId") Long academicYearId);

	/**
	 * Same substring match as the two-argument overload but with no year condition, so it searches
	 * assignments from every year.
	 */
	@Query("""
			SELECT sca FROM StudentClassAssignment sca
			JOIN sca.student s
			JOIN sca.academicClassAssignment aca
			WHERE
			LOWER(s.firstName) LIKE LOWER(CONCAT('%', :search, '%'))
			OR LOWER(s.lastName) LIKE LOWER(CONCAT('%', :search, '%'))
			OR LOWER(s.fatherName) LIKE LOWER(CONCAT('%', :search, '%'))
			OR LOWER(s.dateOfBirth) LIKE LOWER(CONCAT('%', :search, '%'))
			OR LOWER(s.admissionNumber) LIKE LOWER(CONCAT('%', :search, '%'))
			OR LOWER(sca.rollNumber) LIKE LOWER(CONCAT('%', :search, '%'))
			""")
	List<StudentClassAssignment> searchStudents(@Param("search") String search);

	List<StudentClassAssignment> findByAcademicClassAssignmentId(Long academicClassAssignmentId);

	List<StudentClassAssignment> findByAcademicClassAssignment_IdAndIsActiveTrue(Long academicClassAssignmentId);

	/**
	 * Does not filter by year or active flag, so a student placed in this class in several years
	 * appears once per assignment.
	 */
	@Query("SELECT sca.student.id FROM StudentClassAssignment sca WHERE sca.academicClassAssignment.classEntity.id = :classId")
	List<Long> findAssignedStudentIdsByClassId(Long classId);

	List<StudentClassAssignment> findByAcademicClassAssignment_ClassEntity_Id(Long classId);

	/**
	 * Counts only active rows, but across every academic year of the class.
	 */
	@Query("SELECT COUNT(sca) FROM StudentClassAssignment sca WHERE sca.academicClassAssignment.classEntity.id = :classId AND sca.isActive = true")
	Long countAssignedStudentsByClassId(@Param("classId") Long classId);

	List<StudentClassAssignment> findByAcademicClassAssignmentIdAndIsActiveTrue(Long academicClassAssignmentId);

	boolean existsByStudentId(Long id);

	@Query("""
			SELECT DISTINCT sc.student.id
			FROM StudentClassAssignment sc
			JOIN sc.academicClassAssignment aca
			WHERE aca.academicYear.id=:academicYearId
			AND aca.classEntity.id IN :classIds
			AND sc.isActive=true
			""")
	List<Long> findStudentIdsByAcademicYearAndClassIds(Long academicYearId, List<Long> classIds);

	/**
	 * Has no DISTINCT and no active filter, so a student linked to two of the given assignments is
	 * returned twice.
	 */
	@Query("""
			SELECT sc.student.id
			FROM StudentClassAssignment sc
			WHERE sc.academicClassAssignment.id IN :ids
			""")
	List<Long> findStudentIdsByAcademicClassAssignmentIds(List<Long> ids);

	List<StudentClassAssignment> findByAcademicClassAssignment_IdIn(List<Long> classIds);

	List<StudentClassAssignment> findByIsActiveTrue();

	/**
	 * Each array holds the assignment id and its count of active students, in that order.
	 * Assignments with no active students produce no row at all, so callers should read them as
	 * zero.
	 */
	@Query("""
			SELECT sca.academicClassAssignment.id, COUNT(sca)
			FROM StudentClassAssignment sca
			WHERE sca.academicClassAssignment.id IN :acaIds
			AND sca.isActive = true
			GROUP BY sca.academicClassAssignment.id
			""")
	List<Object[]> countByAcademicClassAssignmentIdInAndIsActiveTrue(@Param("acaIds") List<Long> acaIds);

	/**
	 * The single value is compared with both the roll number and the student's admission number,
	 * so either identifies the student. The year is read from the row's own academicYearId field
	 * and not through the class assignment.
	 */
	@Query("""
			SELECT sca FROM StudentClassAssignment sca
			WHERE (sca.rollNumber = :rollNumber OR sca.student.admissionNumber = :rollNumber)
			AND sca.academicClassAssignment.classEntity.id = :classId
			AND sca.academicYearId = :academicYearId
			""")
	List<StudentClassAssignment> findByRollNumberAndClassAndAcademicYear(@Param("rollNumber") String rollNumber,
			@Param("classId") Long classId, @Param("academicYearId") Long academicYearId);

	/**
	 * Same roll-or-admission-number match as above, without the class condition, so it can return
	 * students from different classes of that year.
	 */
	@Query("""
			SELECT sca FROM StudentClassAssignment sca
			WHERE (sca.rollNumber = :rollNumber OR sca.student.admissionNumber = :rollNumber)
			AND sca.academicYearId = :academicYearId
			""")
	List<StudentClassAssignment> findByRollNumberAndAcademicYear(@Param("rollNumber") String rollNumber,
			@Param("academicYearId") Long academicYearId);

}
