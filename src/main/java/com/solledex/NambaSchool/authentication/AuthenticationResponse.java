package com.solledex.NambaSchool.authentication;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

/**
 * Answer of a login or sign-up: the JWT, or alreadyLoggedIn when a single session is held.
 */
@Data
@Builder
@AllArgsConstructor
public class AuthenticationResponse {

	private String token;
	private Boolean alreadyLoggedIn;
	private Boolean firstLogin;
	private Boolean accountSelectionRequired;
	private List<StudentSelectionDto> students;

	public AuthenticationResponse(String token) {
		this.token = token;
	}
}
