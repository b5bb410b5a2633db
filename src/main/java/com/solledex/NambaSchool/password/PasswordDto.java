package com.solledex.NambaSchool.password;

import com.solledex.NambaSchool.user.Role;

import lombok.Data;

/**
 * Forgot-password request: the user (e-mail, mobile or loginId), the OTP mailed to them, the role
 * of the account and the new password; schoolId is the school's _users id, as at login.
 */
@Data
public class PasswordDto {

	private Long schoolId;
	private String userName;
	private String otp;
	private Role role;
	private String password;
}
