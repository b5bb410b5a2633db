/*
 * JPA entity for the otp_data table, holding an OTP code, the key it was sent to, its expiry time
 * and whether it has been used.
 */
package com.solledex.NambaSchool.otp;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.sql.Timestamp;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Builder
@Entity
@AllArgsConstructor
@NoArgsConstructor
@Data
@Table(name = "otp_data")
public class OTPData {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "otpid")
	private Long otpid;

	@Column(name = "mobile")
	private String mobile;

	@Column(name = "otpcode")
	private String otpcode;

	@Column(name = "expires_at")
	private Timestamp expiresAt;

	/**
	 * The column default only shapes schema generation; the service sets this flag itself whenever
	 * it stores or verifies a code.
	 */
	@Column(name = "verified", columnDefinition = "boolean default false")
	private Boolean verified;


}
