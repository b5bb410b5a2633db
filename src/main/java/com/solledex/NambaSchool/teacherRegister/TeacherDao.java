/*
 * Thin persistence layer that passes teacher operations straight to TeacherRepository, adding no
 * checks or mapping of its own.
 */
package com.solledex.NambaSchool.teacherRegister;

import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class TeacherDao {

    @Autowired
    private TeacherRepository teacherRepository;

    public TeacherModel saveteacher(TeacherModel model) {
        return teacherRepository.save(model);
    }

    public List<TeacherModel> getAll() {
        return teacherRepository.findAll();
    }

    /**
     * Returns an empty Optional, not null, when no teacher has the id, leaving the caller to
     * decide how to report it.
     */
    public Optional<TeacherModel> findByTeacherId(Long teacherId) {
        return teacherRepository.findById(teacherId);
    }

    public void deleteByTeacherId(Long teacherId) {
        teacherRepository.deleteById(teacherId);
    }

    /**
     * This is the same call as saveteacher; whether it inserts or updates depends on whether the
     * model passed in carries an existing id.
     */
    public TeacherModel updateTeacherById(TeacherModel model) {
        return teacherRepository.save(model);
    }
}
