/*
 * Declares a data-access contract for section assignments that has no operations yet.
 */
package com.solledex.NambaSchool.MainDao;

public interface SectionAssignmentDao {

}
