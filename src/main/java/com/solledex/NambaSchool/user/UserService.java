/*
 * Contract for resolving the caller from a token and for listing registered schools;
 * UserServiceImpl implements it.
 */
package com.solledex.NambaSchool.user;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;
import com.solledex.NambaSchool.authentication.UserResponse;

public interface UserService {

    UserResponse logindetails(String token);

    ApplicationResponse<?> getAllSchool();
}
