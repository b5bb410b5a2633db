/*
 * Names a data-access type for subject-teacher assignments, declaring no methods.
 */
package com.solledex.NambaSchool.MainDao;

public interface SubjectTeacherAssignmentDao {
}
