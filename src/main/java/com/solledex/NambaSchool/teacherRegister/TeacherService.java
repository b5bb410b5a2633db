/*
 * Contract for teacher operations: saving and updating take a TeacherDto, while lookup and
 * deletion by id return results wrapped in ApplicationResponse.
 */
package com.solledex.NambaSchool.teacherRegister;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

import java.util.List;
import java.util.Optional;

public interface TeacherService 
{
    TeacherModel saveteacher(TeacherDto teacherDto);
    List<TeacherModel> getAll();
    ApplicationResponse<Optional<TeacherModel>> findByTeacherId(Long id);
    ApplicationResponse<TeacherModel> deleteByTeacherId(Long id);
    TeacherModel updateTeacherById(TeacherDto teacherDto, Long id);
}
