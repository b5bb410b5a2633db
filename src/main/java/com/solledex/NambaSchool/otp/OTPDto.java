package com.solledex.NambaSchool.otp;

import com.solledex.NambaSchool.user.Role;

import lombok.Data;

/**
 * OTP request: the e-mail for send and verify; for /forgot-otp the school's _users id, the user
 * (e-mail, mobile or loginId) and the account's role.
 */
@Data
public class OTPDto {

	private String email;
	private String otp;
	private Long schoolId;
	private String userName;
	private Role role;
}
