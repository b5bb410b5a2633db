/*
 * Defines two operations: changing a password for the caller named by a token, and resetting one
 * from a request body.
 */
package com.solledex.NambaSchool.password;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

public interface PasswordService<T>{

	ApplicationResponse<?> changePassword(PasswordChangeRequest changeRequest,String token);

	ApplicationResponse<T> forgetPassword(PasswordDto response);

}
