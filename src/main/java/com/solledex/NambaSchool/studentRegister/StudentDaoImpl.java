/*
 * Implements the student storage contract as a Spring repository bean that forwards every call
 * unchanged to the injected StudentRepository and returns its result, adding no checks, mapping or
 * transactions of its own.
 */
package com.solledex.NambaSchool.studentRegister;

import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class StudentDaoImpl implements StudentDao{

    /**
     * Field-injected by Spring when the container creates the bean; it stays null if the class is
     * built with new outside the container.
     */
    @Autowired
    private StudentRepository studentRepository;


    @Override
    public Student saveStudent(Student student) {
        return studentRepository.save(student);
    }

    @Override
    public List<Student> getAllStudent() {
        return studentRepository.findAll();
    }

    @Override
    public Optional<Student> findByStudentId(Long id) {
        return studentRepository.findById(id);
    }

    @Override
    public void deleteByStudentId(Long id) {
        studentRepository.deleteById(id);
    }

    /**
     * Calls the same save as saveStudent, so the two methods behave identically here; any
     * insert-versus-update distinction rests with the repository and the passed entity.
     */
    @Override
    public Student updateByStudentId(Student student) {
        return studentRepository.save(student);
    }

    @Override
    public List<Student> findAllById(List<Long> studentIds) {
        return studentRepository.findAllById(studentIds);
    }

    @Override
    public List<Student> findbyStandard(Long id) {
        return studentRepository.findByStandard(id);
    }

    @Override
    public boolean isAdmissionNumberExists(String admissionNumber) {
        return studentRepository.existsByAdmissionNumber(admissionNumber);
    }

    @Override
    public List<Student> findByCurrentClassIdAndStudentStatus(Long classId, StudentStatus status) {
        return studentRepository.findByCurrentClassIdAndStudentStatus(classId,status);
    }
}
