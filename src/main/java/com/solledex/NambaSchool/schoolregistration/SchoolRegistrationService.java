/*
 * Declares the school registration operations: sign-up returning a token, creation, lookup,
 * listing, approval-driven update, subdomain change and deletion, each answering with an
 * ApplicationResponse.
 */
package com.solledex.NambaSchool.schoolregistration;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;
import com.solledex.NambaSchool.authentication.AuthenticationResponse;

import java.util.List;

public interface SchoolRegistrationService {
	ApplicationResponse<SchoolRegistration> createSchool(SchoolRegistrationDto request, String token);

	ApplicationResponse<List<SchoolRegistrationDto>> getAllSchools(String token);

	ApplicationResponse<SchoolRegistration> updateSchool(Long id, SchoolRegistrationDto request, String token);

	ApplicationResponse<Void> deleteSchool(Long id, String token);

	/**
	 * Takes no token and hands one back in its response.
	 */
	ApplicationResponse<AuthenticationResponse> register(SchoolLoginRequest request);

	ApplicationResponse<SchoolRegistrationDto> getSchoolById(Long id);

	ApplicationResponse<SchoolRegistration> updateSubDomainSchool(Long id, String subDomain, String token);

}
