/*
 * Persists one login of a User and acts as the Spring Security principal. The username is loginId,
 * and the single authority is the role name with a ROLE_ prefix. The password and the stored
 * session token are kept out of JSON output.
 */
package com.solledex.NambaSchool.user;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.solledex.NambaSchool.teacher.TeacherModel;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

import java.util.Collection;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;

/**
 * A login of a User: loginId, BCrypt password and role. It is the Spring Security principal;
 * the username is the loginId.
 */
@Entity
@Table(name = "user_account")
@Getter
@Setter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class UserAccount implements UserDetails {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Owning side of User.accounts, which is mapped by this field.
	 */
	@ManyToOne
	@JoinColumn(name = "user_id")
	private User user;

	/**
	 * Unique because it serves as the Security username, so two accounts can never share a
	 * loginId.
	 */
	@Column(unique = true)
	private String loginId;

	@JsonIgnore
	private String password;

	/**
	 * Stored as the constant's name, so renaming a Role constant orphans rows that already hold
	 * the old name.
	 */
	@Enumerated(EnumType.STRING)
	private Role role;

	private Boolean active;
	private Boolean firstLogin;

	/** The JWT of the current session (single session). */
	@JsonIgnore
	@Column(length = 2048)
	private String currentToken;

	private Integer failedLoginAttempts;

	/**
	 * Links the login to a teacher row through teacher_id.
	 */
	@ManyToOne
	@JoinColumn(name = "teacher_id")
	private TeacherModel teacher;

	@Override
	public Collection<? extends GrantedAuthority> getAuthorities() {
		// A role named X becomes the authority ROLE_X. A null role gives no authorities at all, so
		// every role check fails for that account.
		return role == null ? List.of() : List.of(new SimpleGrantedAuthority("ROLE_" + role.name()));
	}

	@Override
	public String getUsername() {
		return loginId;
	}
}
