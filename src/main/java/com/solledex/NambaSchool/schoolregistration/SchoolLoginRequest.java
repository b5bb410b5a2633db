package com.solledex.NambaSchool.schoolregistration;

import lombok.Data;

/**
 * Sign-up of a school owner.
 */
@Data
public class SchoolLoginRequest {

	private String schoolName;
	private String email;
	private Long mobile;
	private String password;
}
