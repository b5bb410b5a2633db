/*
 * Declares the teacher operations the rest of the application calls: create singly or in bulk,
 * list, fetch, update, delete, look up by class or by subject and class, build a dashboard, and
 * resend a password. Every result is wrapped in ApplicationResponse, and both create methods take
 * the password as an argument separate from the DTO.
 */
package com.solledex.NambaSchool.teacher;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

import java.util.List;

public interface TeacherService {

       public ApplicationResponse<TeacherModel> saveteacher(TeacherDto dto, String password);

       public ApplicationResponse<List<TeacherDto>> getAll();

       public ApplicationResponse<TeacherDto> findByTeacherId(Long teacherId);

       public ApplicationResponse<TeacherModel> deleteByTeacherId(Long teacherId);

       public ApplicationResponse<TeacherModel> updateTeacherById(TeacherDto updatedDto, Long teacherId);

       public ApplicationResponse<List<TeacherDto>> findByClassId(Long classId);

       public ApplicationResponse<?> bulkSaveteacher(List<TeacherDto> teacherDtos, String password);

       public ApplicationResponse<List<TeacherDto>> findBySubjectIdAndclassId(
                     Long subjectId,
                     Long classId);

       public ApplicationResponse<?> getTeacherDashboard(Long teacherId);

       public ApplicationResponse<?> resendPassword(Long teacherId);
}
