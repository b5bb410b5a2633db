/*
 * Persists a school's registration: address and contacts, boards, government and GST approval
 * details, the principal's contact, four lists of document paths kept in separate
 * element-collection tables, agreement flags, an approval status and the owner's id. Only Lombok
 * getters and setters are generated, so equals and hashCode use object identity and toString is
 * Object's.
 */
package com.solledex.NambaSchool.schoolregistration;

import jakarta.persistence.ElementCollection;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;

/**
 * A school's registration. The documents are lists of file paths; they are loaded with the row
 * (the service clears and copies them outside a transaction).
 */
@Entity
@Table(name = "school_registration")
@Getter
@Setter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SchoolRegistration {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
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
	/**
	 * Boolean wrappers here and below can be null as well as true or false, so checks must handle
	 * all three states.
	 */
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

	@Builder.Default
	@ElementCollection(fetch = FetchType.EAGER)
	@Fetch(FetchMode.SELECT)
	private List<String> governmentRegistrationDocument = new ArrayList<>();

	@Builder.Default
	@ElementCollection(fetch = FetchType.EAGER)
	@Fetch(FetchMode.SELECT)
	private List<String> gstDocument = new ArrayList<>();

	@Builder.Default
	@ElementCollection(fetch = FetchType.EAGER)
	@Fetch(FetchMode.SELECT)
	private List<String> accreditationDocument = new ArrayList<>();

	@Builder.Default
	@ElementCollection(fetch = FetchType.EAGER)
	@Fetch(FetchMode.SELECT)
	private List<String> legalDocuments = new ArrayList<>();

	private Boolean termsAgreed;
	private Boolean confirmAgreed;
	private Boolean singleSessionEnabled;

	/**
	 * Stored by the constant's name; the builder leaves it null, so a new registration has no
	 * status until one is set.
	 */
	@Enumerated(EnumType.STRING)
	private SchoolApprovalStatus approvalStatus;

	private String description;

	/** Code given on the first approval. */
	private String schoolRegistrationId;

	/** The owning User's id. */
	private Long userid;
}
