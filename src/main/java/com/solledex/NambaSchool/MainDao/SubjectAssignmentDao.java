/*
 * Contract for persisting subject assignments in bulk, implemented by SubjectAssignmentDaoImpl.
 */
package com.solledex.NambaSchool.MainDao;

import com.solledex.NambaSchool.MAIN.SubjectAssignment;

import java.util.List;

public interface SubjectAssignmentDao {


    List<SubjectAssignment> saveAll(List<SubjectAssignment> subjectAssignments);
}
