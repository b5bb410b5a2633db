/*
 * Exposes the password endpoints under /api/password and hands each request body straight to the
 * injected PasswordService. The change endpoint passes the Authorization header on so the service
 * can find the caller from it. The forget endpoint accepts the header but does not pass it, so
 * that flow finds the user from the body alone.
 */
package com.solledex.NambaSchool.password;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/password")
public class PasswordController {

	@Autowired
	private PasswordService passwordService;

	@PostMapping("/changepassword")
	public ApplicationResponse<?> changePassword(@RequestBody PasswordChangeRequest changeRequest, @RequestHeader(value = "Authorization", required = false) String token) {

		return passwordService.changePassword(changeRequest,token);
	}

	@PutMapping("/forgetpassword")
	public ApplicationResponse<?> forgetPassword(@RequestBody PasswordDto response, @RequestHeader(value = "Authorization", required = false) String token) {
		return passwordService.forgetPassword(response);
	}

}
