/*
 * Declares login, sign-up, token lookups, email and mobile checks, logout and a notification send.
 * Most results come wrapped in ApplicationResponse, while getPassDetails, getTokenDetails and
 * sendNotification return bare values.
 */
package com.solledex.NambaSchool.authentication;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;
import com.solledex.NambaSchool.password.PasswordChangeRequest;
import com.solledex.NambaSchool.user.User;

import java.util.Optional;

public interface AuthenticationService {

	ApplicationResponse<AuthenticationResponse> authenticate(RegisterRequest request);

	ApplicationResponse<AuthenticationResponse> register(RegisterRequest request, String token);

	ApplicationResponse<UserResponse> getDetails(String token);

	PasswordChangeRequest getPassDetails(String token);

	ApplicationResponse<Optional<User>> checkEmail(String email);

	ApplicationResponse<Optional<User>> checkMobile(Long mobile);

	UserResponse getTokenDetails(String token);

	ApplicationResponse<UserResponse> getUserDetails(String token);

	ApplicationResponse<String> logout(String token);

	/**
	 * The only method that declares a checked exception, so callers must handle Exception.
	 */
	String sendNotification(String token) throws Exception;
}
