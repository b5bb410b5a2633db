/*
 * Saves batches of subject-to-class assignments through the injected Spring Data repository.
 * Spring supplies the repository via the Lombok-generated constructor.
 */
package com.solledex.NambaSchool.MainDAoImpl;

import com.solledex.NambaSchool.MAIN.SubjectAssignment;
import com.solledex.NambaSchool.MainDao.SubjectAssignmentDao;
import com.solledex.NambaSchool.MainRepository.SubjectAssignmentRepository;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Repository;

@Repository
@RequiredArgsConstructor
public class SubjectAssignmentDaoImpl implements SubjectAssignmentDao {

    private final SubjectAssignmentRepository subjectAssignmentRepository;

    @Override
    public List<SubjectAssignment> saveAll(List<SubjectAssignment> subjectAssignments) {
        // Returns the saved entities in input order, with their ids set. An empty list gives an
        // empty result, and a null list is rejected by Spring Data.
        return subjectAssignmentRepository.saveAll(subjectAssignments);
    }
}
