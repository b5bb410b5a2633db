/*
 * Implements TeacherDao by forwarding each call unchanged to the Spring Data TeacherRepository,
 * adding no mapping, validation or transactions of its own.
 */
package com.solledex.NambaSchool.teacher;

import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class TeacherDaoImpl implements TeacherDao{

    @Autowired
    private TeacherRepository teacherRepository;

    @Override
    public TeacherModel saveteacher(TeacherModel teacherModel) {
        return teacherRepository.save(teacherModel);
    }

    @Override
    public List<TeacherModel> getAll() {
        return teacherRepository.findAll();
    }

    @Override
    public Optional<TeacherModel> findByTeacherId(Long teacherId) {
        // Returns an empty Optional when no row has this id, leaving the not-found decision to the
        // caller.
        return teacherRepository.findById(teacherId);
    }

    @Override
    public void deleteByTeacherId(Long teacherId) {
        teacherRepository.deleteById(teacherId);
    }

    /**
     * Uses the same repository save as saveteacher, so the model must already carry the id of the
     * row to change; without an id, save inserts a new row.
     */
    @Override
    public TeacherModel updateTeacherById(TeacherModel model) {
        return teacherRepository.save(model);
    }

    @Override
    public List<TeacherModel> findByAssignedClassId(Long classId) {
        return teacherRepository.findByAssignedClassId(classId);
    }

    @Override
    public List<TeacherModel> findBySubjectIdAndclassId(Long subjectId, Long classId) {
        return teacherRepository.findBySubjectIdAndclassId( subjectId,  classId);
    }
}
