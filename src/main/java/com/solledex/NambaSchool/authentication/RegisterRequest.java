/*
 * Holds the request body used by both the register and the authenticate endpoints. Every field is
 * an object type, so any field left out of the JSON stays null.
 */
package com.solledex.NambaSchool.authentication;

import com.solledex.NambaSchool.user.Role;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class RegisterRequest {
    private String firstname;
    private String loginid;
    private Long mobile;
    private String userName;
    private String password;
    private String contactperson;
    private Role role;
    private Long schoolId;
    private Long accountId;
    private String fcmToken;
    private Boolean forceLogin;
}
