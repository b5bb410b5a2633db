/*
 * Registers a Spring repository bean for ExamMarkDao that declares no members of its own.
 */
package com.solledex.NambaSchool.MainDAoImpl;

import com.solledex.NambaSchool.MainDao.ExamMarkDao;

import org.springframework.stereotype.Repository;

@Repository
public class ExamMarkDaoImpl implements ExamMarkDao {
}
