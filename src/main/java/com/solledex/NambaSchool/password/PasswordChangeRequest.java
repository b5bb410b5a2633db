/*
 * Password change request: the old password, the new one twice and the account id.
 */
package com.solledex.NambaSchool.password;

import lombok.Data;

@Data
public class PasswordChangeRequest {

	private String oldPassword;
	private String newPassword;
	private String reenterPassword;
	private Long accountId;
}
