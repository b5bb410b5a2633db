/*
 * Declares the subject operations the controller delegates to. Create takes a batch and returns
 * entities, findAll returns DTOs, and findById leaves its payload type open.
 */
package com.solledex.NambaSchool.subjects;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

import java.util.List;

public interface SubjectService {
    ApplicationResponse<List<Subject>> createSubject(SubjectRequest subjectRequest);

    ApplicationResponse<List<SubjectDto>> findAll();

    ApplicationResponse<?> findById(Long id);

    ApplicationResponse<Subject> updateById(SubjectDto subjectDto, Long id);

    ApplicationResponse<Subject> deleteById(Long id);
}
