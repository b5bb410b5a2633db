/*
 * Defines the student storage contract: writing and removing records, fetching them singly, in
 * batches or filtered by standard or by class and status, and checking whether an admission number
 * is already taken.
 */
package com.solledex.NambaSchool.studentRegister;

import java.util.List;
import java.util.Optional;

public interface StudentDao {

    Student saveStudent(Student student);

    List<Student> getAllStudent();

    public Optional<Student> findByStudentId(Long id);

    public void deleteByStudentId(Long id);

    public Student updateByStudentId(Student student);
    public List<Student> findAllById(List<Long> studentIds);

    public List<Student> findbyStandard(Long id);

    public boolean isAdmissionNumberExists(String admissionNumber);

    public List<Student> findByCurrentClassIdAndStudentStatus(Long classId, StudentStatus status);
}
