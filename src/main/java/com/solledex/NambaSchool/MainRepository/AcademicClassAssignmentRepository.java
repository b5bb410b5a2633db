/*
 * Spring Data JPA repository for AcademicClassAssignment rows, each linking a class, a section and
 * an academic year, with an optional class teacher. Methods with plain names become queries built
 * from those names, while the @Query methods use JPQL. findSubjectClasses reaches assignments
 * through ClassTimetableAssignment rather than the class-teacher link. Because of that, it finds
 * classes where a teacher has timetable entries.
 */
package com.solledex.NambaSchool.MainRepository;

import com.solledex.NambaSchool.ClassEntity.ClassEntity;
import com.solledex.NambaSchool.Main.AcademicClassAssignment;
import com.solledex.NambaSchool.academics.AcademicYear;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface AcademicClassAssignmentRepository extends JpaRepository<AcademicClassAssignment, Long> {

	/**
	 * Yields an empty Optional when nothing matches. If two rows share the same class, section and
	 * year, Spring Data throws instead of choosing one.
	 */
	@Query("SELECT a FROM AcademicClassAssignment a WHERE a.classEntity.id = :classId AND a.section.id = :sectionId AND a.academicYear.id = :academicYearId")
	Optional<AcademicClassAssignment> findByClassSectionAndYear(@Param("classId") Long classId,
			@Param("sectionId") Long sectionId, @Param("academicYearId") Long academicYearId);

	List<AcademicClassAssignment> findByAcademicYearAndClassEntity(AcademicYear academicYear, ClassEntity classEntity);

	boolean existsByClassEntity_Id(Long classId);

	@Query("SELECT a FROM AcademicClassAssignment a WHERE a.academicYear.status = true")
	List<AcademicClassAssignment> findAllActiveAcademicClasses();

	List<AcademicClassAssignment> findByClassEntityIdAndAcademicYearId(Long classId, Long academicYearId);

	List<AcademicClassAssignment> findByClassEntityId(Long classId);

	@Query("SELECT a FROM AcademicClassAssignment a WHERE a.academicYear.id = :academicYearId")
	List<AcademicClassAssignment> findByAcademicYearId(@Param("academicYearId") Long academicYearId);

	boolean existsByClassTeacherId(Long teacherId);

	/**
	 * DISTINCT is needed because a teacher with several timetable entries in one class would
	 * otherwise get that assignment once per entry.
	 */
	@Query("""
			SELECT DISTINCT cta.academicClassAssignment
			FROM ClassTimetableAssignment cta
			WHERE cta.teacherId = :teacherId
			""")
	List<AcademicClassAssignment> findSubjectClasses(Long teacherId);

	List<AcademicClassAssignment> findByClassTeacher_Id(Long teacherId);

}
