/*
 * Registers a Spring repository bean for SectionAssignmentDao. It has a no-argument constructor
 * because it has no fields to inject.
 */
package com.solledex.NambaSchool.MainDAoImpl;

import com.solledex.NambaSchool.MainDao.SectionAssignmentDao;

import lombok.NoArgsConstructor;

import org.springframework.stereotype.Repository;

@Repository
@NoArgsConstructor
public class SectionAssignmentDaoImpl implements SectionAssignmentDao {

}
