/*
 * Persistence contract for TeacherModel that the service layer depends on, covering save, lookup
 * by id, class and subject filters, and delete.
 */
package com.solledex.NambaSchool.teacher;

import java.util.List;
import java.util.Optional;

public interface TeacherDao {

    TeacherModel saveteacher(TeacherModel teacherModel);

    List<TeacherModel> getAll();

    Optional<TeacherModel> findByTeacherId(Long teacherId);

    void deleteByTeacherId(Long teacherId);

    TeacherModel updateTeacherById(TeacherModel teacherModel);

    List<TeacherModel> findByAssignedClassId(Long id);

    List<TeacherModel> findBySubjectIdAndclassId(Long subjectId, Long classId);
}
