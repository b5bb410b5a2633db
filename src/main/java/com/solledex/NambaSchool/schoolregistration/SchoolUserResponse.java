package com.solledex.NambaSchool.schoolregistration;

import lombok.Builder;
import lombok.Data;

/**
 * One school in the list a login screen shows; userId is the schoolId that login expects.
 */
@Data
@Builder
public class SchoolUserResponse {

	private Long userId;
	private String email;
	private String subDomain;
	private String logoUrl;
	private String schoolName;
	private String schoolType;
	private String city;
	private String district;
	private String state;
	private String country;
	private String postalCode;
	private String streetAddress;
}
