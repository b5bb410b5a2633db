/*
 * Request and answer form of a school registration. It carries every SchoolRegistration field
 * except schoolRegistrationId and userid, plus subDomain, which the entity does not hold.
 */
package com.solledex.NambaSchool.schoolregistration;

import java.time.LocalDate;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SchoolRegistrationDto {

	private Long id;
	private String schoolName;
	private String schoolType;
	private String district;
	private String streetAddress;
	private String city;
	private String area;
	private String state;
	private String country;
	private String postalCode;
	private String phoneNumber;
	private String emailAddress;
	private String website;
	private String primaryBoard;
	private String secondaryBoard;
	private Boolean isGovernmentRegistered;
	private String registrationNumber;
	private String governmentApprovalNumber;
	private String issuingAuthority;
	private LocalDate approvalDate;
	private Boolean hasGSTCertificate;
	private String gstNumber;
	private LocalDate gstIssueDate;
	private String principalName;
	private String principalContactPhone;
	private String principalContactEmail;
	private String schoolManagementType;
	private List<String> governmentRegistrationDocument;
	private List<String> gstDocument;
	private List<String> accreditationDocument;
	private List<String> legalDocuments;
	private Boolean termsAgreed;
	private Boolean confirmAgreed;
	private Boolean singleSessionEnabled;
	private SchoolApprovalStatus approvalStatus;
	private String description;
	/**
	 * Has no matching entity field, so copying from a SchoolRegistration leaves it null unless it
	 * is set separately.
	 */
	private String subDomain;
}
