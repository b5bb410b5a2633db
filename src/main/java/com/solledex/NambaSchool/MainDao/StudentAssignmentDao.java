/*
 * Contract for persisting student assignments in bulk, implemented by StudentAssignmentDaoImpl.
 */
package com.solledex.NambaSchool.MainDao;

import com.solledex.NambaSchool.MAIN.StudentAssignment;

import java.util.List;

public interface StudentAssignmentDao {

    List<StudentAssignment> saveAll(List<StudentAssignment> studentAssignments);
}
