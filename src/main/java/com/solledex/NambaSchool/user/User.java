package com.solledex.NambaSchool.user;

import com.fasterxml.jackson.annotation.JsonIgnore;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.OneToMany;
import jakarta.persistence.Table;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A person or a school owner. The login data (loginId, password, role) is kept in UserAccount; one
 * user may hold several accounts.
 */
@Entity
@Table(name = "_users")
@Getter
@Setter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class User {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private String firstname;
	private String contactperson;
	private String email;
	private Long mobile;

	private Boolean status;
	private Boolean approved;
	private Boolean schoolregistration;
	private Boolean academicyear;

	/** school_registration id in the database this row lives in. */
	private Long schoolid;
	/** school_registration id in the main database (set on the copies in a school's database). */
	private Long adminDbSchoolid;
	private Long currentAcademicYear;
	/** Id of the Student or teacher this user was made for. */
	private Long loggerId;

	/** The school's own database; null means the main database. */
	private String dbName;
	private String subDomain;

	@JsonIgnore
	@OneToMany(mappedBy = "user")
	private List<UserAccount> accounts;
}
