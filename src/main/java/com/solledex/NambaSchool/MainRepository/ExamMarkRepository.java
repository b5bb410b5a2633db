/*
 * Plain interface that declares no methods and extends no repository type.
 */
package com.solledex.NambaSchool.MainRepository;

public interface ExamMarkRepository {

}
