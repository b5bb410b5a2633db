/*
 * Carries the user data a response sends back: identity and contact fields, role, linked students,
 * teacher and school ids, setup flags, tenant database name, subdomain, otp and password. Lombok
 * @Data generates the accessors, equals, hashCode and toString.
 */
package com.solledex.NambaSchool.authentication;

import com.solledex.NambaSchool.user.Role;

import java.util.List;

import lombok.Data;

@Data
public class UserResponse {
    private Long id;
    private String firstname;
    private String contactperson;
    private String email;
    private Long mobile;
    private Long accountId;
    private String loginId;
    private Role role;
    private List<StudentSelectionDto> students;
    private Long teacherId;
    private Long schoolid;
    private Long adminDbSchoolid;
    private Long currentAcademicYear;
    private Boolean approved;
    private Boolean schoolregistration;
    private Boolean academicyear;
    private String dbName;
    private String subDomain;
    private String otp;
    private String password;
}
