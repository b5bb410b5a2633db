/*
 * Names a data-access type for exam marks; it declares no methods.
 */
package com.solledex.NambaSchool.MainDao;

public interface ExamMarkDao {
}
