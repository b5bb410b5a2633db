/*
 * Declares the notice operations that the controller calls, each returning its result wrapped in
 * ApplicationResponse. Lookups by year, role and class come in two forms: one with only the key,
 * and one that also takes filterType, startDate and endDate strings. The controller uses the
 * second form and passes null for any of these the request omits.
 */
package com.solledex.NambaSchool.NoticeBoard;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;
import com.solledex.NambaSchool.user.Role;

import java.util.List;

public interface NoticeService {
    ApplicationResponse<NoticeDto> save(NoticeDto dto);
    ApplicationResponse<NoticeDto> update(Long id, NoticeDto dto);
    ApplicationResponse<NoticeDto> findById(Long id);
    ApplicationResponse<List<NoticeDto>> findAll(Long academicYearId);
    ApplicationResponse<List<NoticeDto>> findAll(Long academicYearId, String filterType, String startDate, String endDate);
    ApplicationResponse<String> deleteById(Long id);
    ApplicationResponse<List<NoticeDto>> findByAcademicYearId(Long academicYearId);
    ApplicationResponse<List<NoticeDto>> findByRole(Role role);
    ApplicationResponse<List<NoticeDto>> findByRole(Role role, String filterType, String startDate, String endDate);
    ApplicationResponse<List<NoticeDto>> findByAcademicClassAssignmentId(Long acaId);
    ApplicationResponse<List<NoticeDto>> findByAcademicClassAssignmentId(Long acaId, String filterType, String startDate, String endDate);
}
