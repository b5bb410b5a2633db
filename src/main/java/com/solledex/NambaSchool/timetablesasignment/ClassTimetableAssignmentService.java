/*
 * Declares the timetable-slot operations that a service implementation provides: single-slot
 * create, update, delete and lookups, lists filtered by template, teacher or class section, and
 * batch create and delete. Every result is wrapped in ApplicationResponse.
 */
package com.solledex.NambaSchool.timetablesasignment;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

import java.util.List;

public interface ClassTimetableAssignmentService {

    ApplicationResponse<ClassTimetableAssignmentDTO> create(ClassTimetableAssignmentDTO dto);
    ApplicationResponse<ClassTimetableAssignmentDTO> update(Long id, ClassTimetableAssignmentDTO dto);
    ApplicationResponse<Void> delete(Long id);

    ApplicationResponse<ClassTimetableAssignmentDTO> findById(Long id);
    ApplicationResponse<List<ClassTimetableAssignmentDTO>> findAll();

    ApplicationResponse<List<ClassTimetableAssignmentDTO>> findBytemplateIdAndacademicClassAssignmentId(Long templateId, Long academicClassAssignmentId);
    ApplicationResponse<List<ClassTimetableAssignmentDTO>> getTimetableByTeacherId(Long teacherId);
    ApplicationResponse<List<ClassTimetableAssignmentDTO>> findByClassIdAndSectionId(Long classId, Long sectionId);

    /**
     * Batch counterpart of create, taking many slot DTOs in one call; overload resolution picks it
     * by the List argument type.
     */
    ApplicationResponse<List<ClassTimetableAssignmentDTO>> create(List<ClassTimetableAssignmentDTO> payload);
    ApplicationResponse<Void> bulkDelete(BulkDeleteRequest request);
    ApplicationResponse<List<TimetableStatusDto>> getTimetableStatus(Long academicYearId);
}
