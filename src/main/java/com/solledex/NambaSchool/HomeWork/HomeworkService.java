/*
 * Declares the homework operations offered to the rest of the application, each returning an
 * ApplicationResponse: create, update, delete, lookups by class, subject, class assignment or
 * student, status changes and progress.
 */
package com.solledex.NambaSchool.HomeWork;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

import java.time.LocalDate;
import java.util.List;

public interface HomeworkService {

    ApplicationResponse<?> create(HomeworkDto homeworkDto);

    ApplicationResponse<?> update(Long id, HomeworkDto homeworkDto);

    ApplicationResponse<?> findById(Long id);

    ApplicationResponse<?> findAll(Long schoolId);

    ApplicationResponse<?> delete(Long id);

    ApplicationResponse<?> findByClass(Long academicClassId);

    /**
     * The list form lines up with HomeworkRepository.findByAcademicClass_IdInAndSubject_IdIn.
     */
    ApplicationResponse<?> findByClass(List<Long> classIds, List<Long> subjectIds);

    ApplicationResponse<?> findBySubject(Long subjectId);

    ApplicationResponse<?> getProgress(Long id);

    ApplicationResponse<?> updateStatus(Long id, String status);

    ApplicationResponse<?> bulkUpdate(List<Long> ids, String status);

    ApplicationResponse<?> findByAcademicClassAssignment(Long academicClassId);

    /**
     * Takes LocalDate bounds, while HomeworkRepository.filterHomework compares LocalDateTime
     * createdAt values, so each day must be turned into a time before the query.
     */
    ApplicationResponse<?> findByAcademicClassAssignment(
            Long academicClassId,
            Long subjectId,
            String taskType,
            String status,
            LocalDate fromDate,
            LocalDate toDate
    );

    ApplicationResponse<?> findByStudent(Long studentId);


    void ensureStatusesForStudent(Long studentId);
}
