/*
 * Registers a Spring repository bean for SubjectTeacherAssignmentDao that declares no members of
 * its own.
 */
package com.solledex.NambaSchool.MainDAoImpl;

import com.solledex.NambaSchool.MainDao.SubjectTeacherAssignmentDao;

import org.springframework.stereotype.Repository;

@Repository
public class SubjectTeacherAssignmentDaoImpl implements SubjectTeacherAssignmentDao {
}
