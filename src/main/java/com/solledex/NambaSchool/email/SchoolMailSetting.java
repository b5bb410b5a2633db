/*
 * Stores a school's mail sending details: sender address and name, SMTP host, port, credentials
 * and TLS/SSL switches, or an API url, plus an active flag.
 */
package com.solledex.NambaSchool.email;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A school's own mail provider (SMTP or ZeptoMail); one row per school.
 */
@Entity
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SchoolMailSetting {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Unique, so the database refuses a second row for the same school.
	 */
	@Column(unique = true)
	private Long schoolId;

	private String provider;
	private String fromEmail;
	private String fromName;
	private String host;
	private Integer port;
	private String username;
	private String password;
	private Boolean auth;
	private Boolean startTls;
	private Boolean sslEnabled;
	private String apiUrl;
	private Boolean isActive;
}
