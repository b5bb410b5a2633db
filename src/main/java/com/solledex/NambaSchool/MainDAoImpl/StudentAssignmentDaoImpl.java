/*
 * Saves batches of student assignments through the injected Spring Data repository. Spring
 * supplies the repository via the Lombok-generated constructor.
 */
package com.solledex.NambaSchool.MainDAoImpl;

import com.solledex.NambaSchool.MAIN.StudentAssignment;
import com.solledex.NambaSchool.MainDao.StudentAssignmentDao;
import com.solledex.NambaSchool.MainRepository.StudentAssignmentRepository;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Repository;

@Repository
@RequiredArgsConstructor
public class StudentAssignmentDaoImpl implements StudentAssignmentDao {

    private final StudentAssignmentRepository studentAssignmentRepository;

    @Override
    public List<StudentAssignment> saveAll(List<StudentAssignment> studentAssignments) {
        // Returns the saved entities in input order, with their ids set. An empty list gives an
        // empty result, and a null list is rejected by Spring Data.
        return studentAssignmentRepository.saveAll(studentAssignments);
    }

}
