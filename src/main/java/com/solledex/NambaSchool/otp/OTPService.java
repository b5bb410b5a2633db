/*
 * Generates six-digit OTP codes, stores them with a ten-minute expiry through OTPDataRepository,
 * and checks a received code against the stored one. Records are found by a single key string, so
 * storing again for the same key overwrites the code, expiry and verified flag of the existing
 * row. Each public method wraps any failure in its own exception type.
 */
package com.solledex.NambaSchool.otp;

import com.solledex.NambaSchool.exception.OTPDatabaseException;
import com.solledex.NambaSchool.exception.OTPGenerationException;
import com.solledex.NambaSchool.exception.OTPResendException;
import com.solledex.NambaSchool.exception.OTPServiceException;
import com.solledex.NambaSchool.exception.OTPVerificationException;

import java.security.SecureRandom;
import java.sql.Timestamp;
import java.time.Instant;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OTPService {

	/**
	 * One SecureRandom is shared by all calls; SecureRandom may be used from several threads at
	 * once.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();

	@Autowired
	private OTPDataRepository otpDataRepository;


	/**
	 * Takes the code first and the key second, the reverse of verifyOTP, and rewraps any failure,
	 * including OTPVerificationException, as OTPServiceException.
	 */
	public boolean otpVerification(String otp, String mobile) {
		try {
			return verifyOTP(mobile, otp);
		} catch (Exception e) {
			throw new OTPServiceException("Error in OTP verification process: " + e.getMessage(), e);
		}
	}

	public String generateOTP() {
		try {
			// nextInt(900000) yields 0 to 899999, so the code runs from 100000 to 999999 and
			// always has six digits.
			int otpValue = 100000 + RANDOM.nextInt(900000); // 6-digit OTP
			return String.valueOf(otpValue);
		} catch (Exception e) {
			throw new OTPGenerationException("Failed to generate OTP: " + e.getMessage(), e);
		}
	}

	public void storeOTPInDatabase(String mobile, String otpCode) {
		try {
			// Finding the existing row first keeps one row per key, so a new code replaces, and
			// thereby invalidates, an earlier unused one.
			OTPData otpData = otpDataRepository.findByMobile(mobile);

			if (otpData != null) {
				// Update the existing OTP record
				otpData.setOtpcode(otpCode);
				otpData.setExpiresAt(Timestamp.from(Instant.now().plusSeconds(600))); // 10 minutes
				otpData.setVerified(false); // Reset the verified flag
			} else {
				// Create a new OTP record
				otpData = OTPData.builder()
						.mobile(mobile)
						.otpcode(otpCode)
						.expiresAt(Timestamp.from(Instant.now().plusSeconds(600))) // 10 minutes
						.verified(false) // Not verified initially
						.build();
			}

			// Save or update the OTP record in the database
			otpDataRepository.save(otpData);
		} catch (Exception e) {
			throw new OTPDatabaseException("Error storing OTP in the database for mobile: " + mobile, e);
		}
	}

	public boolean verifyOTP(String mobile, String receivedOtp) {
		try {
			OTPData otpData = otpDataRepository.findByMobile(mobile);

			if (otpData == null) {
				return false; // No OTP record found for this mobile number
			}

			String storedOtp = otpData.getOtpcode();
			Timestamp expirationTime = otpData.getExpiresAt();

			// Checked before expiry, so a used or wrong code returns false at any time; a null
			// verified flag throws on unboxing and surfaces as OTPVerificationException.
			if (otpData.getVerified() || !storedOtp.equals(receivedOtp)) {
				return false; // OTP is already verified or doesn't match
			}

			// Strict comparison: a code stored at time t passes up to just before t+600s and fails
			// from t+600s on.
			if (Instant.now().isBefore(expirationTime.toInstant())) {
				// OTP is valid and not expired, mark as verified
				otpData.setVerified(true);
				// Saving the flag means each code verifies at most once; a second call with the
				// same code returns false.
				otpDataRepository.save(otpData);
				return true;
			}

			return false;
		} catch (Exception e) {
			throw new OTPVerificationException("Error verifying OTP for mobile: " + mobile, e);
		}
	}

	public void resendOTP(String mobile) {
		try {
			String newOtpCode = generateOTP();
			storeOTPInDatabase(mobile, newOtpCode);
			System.out.println("New OTP generated");
		} catch (Exception e) {
			throw new OTPResendException("Error resending OTP for mobile: " + mobile, e);
		}
	}

	public void deleteOTP(String mobile) {
		try {
			OTPData otpData = otpDataRepository.findByMobile(mobile);
			// A key with no record means there is nothing to delete, which is not treated as an
			// error.
			if (otpData != null) {
				otpDataRepository.delete(otpData);
			}
		} catch (Exception e) {
			throw new OTPDatabaseException("Error deleting OTP for mobile: " + mobile, e);
		}
	}


}
