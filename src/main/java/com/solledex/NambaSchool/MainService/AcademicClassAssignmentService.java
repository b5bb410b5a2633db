/*
 * Service contract for managing academic class assignments and the teacher views built on them.
 * Every operation returns an ApplicationResponse wrapping its payload. The create, read, update
 * and delete methods work with AcademicClassDTO, and findSectionWithClass returns section-level
 * DTOs.
 */
package com.solledex.NambaSchool.MainService;

import com.solledex.NambaSchool.MainDto.AcademicClassDTO;
import com.solledex.NambaSchool.MainDto.AcademicClassSectionDTO;
import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

import java.util.List;

public interface AcademicClassAssignmentService {
	ApplicationResponse<Long> createAcademicClass(AcademicClassDTO academicClass);

	ApplicationResponse<List<AcademicClassDTO>> getAllAcademicClasses();

	ApplicationResponse<AcademicClassDTO> getAcademicClassById(Long id);

	ApplicationResponse<String> deleteAcademicClass(Long id);

	/**
	 * The three update methods take a whole AcademicClassDTO and return only a String payload, so
	 * callers get back a message, not the updated record.
	 */
	ApplicationResponse<String> updateAcademicClass(AcademicClassDTO academicClass);

	ApplicationResponse<String> updateTeacherAcademicClass(AcademicClassDTO academicClass);

	ApplicationResponse<List<AcademicClassDTO>> findAcademic(Long id);

	ApplicationResponse<List<AcademicClassSectionDTO>> findSectionWithClass(Long teacherId, Long aid);

	ApplicationResponse<String> updateFreeze(AcademicClassDTO academicClass);

	/**
	 * The payload type is a wildcard here and in getTeacherStudents, so callers must inspect or
	 * cast it themselves.
	 */
	ApplicationResponse<?> getTeacherAcademicClasses(Long id);

	ApplicationResponse<?> getTeacherStudents(Long id);
}
