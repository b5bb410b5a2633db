/*
 * Runs the OTP flows on top of OTPService: sending a code for account creation, sending one for a
 * password reset in a given tenant, sending one for a school user found by name, and verifying a
 * code. The send methods are @Async; each sets TenantContext on the thread it runs on before
 * touching the database and clears it in finally. Codes are always stored under an email address
 * and mailed through EmailSender only after storing. The account-creation flow reports failures as
 * error responses, while both forgot-password flows complete the future exceptionally on
 * unexpected failures for the controller to map.
 */
package com.solledex.NambaSchool.otp;

import com.solledex.NambaSchool.DB.TenantContext;
import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;
import com.solledex.NambaSchool.email.EmailSender;
import com.solledex.NambaSchool.exception.DatabaseException;
import com.solledex.NambaSchool.exception.EmailSendingException;
import com.solledex.NambaSchool.exception.OTPGenerationException;
import com.solledex.NambaSchool.exception.OTPVerificationException;
import com.solledex.NambaSchool.exception.UserNotFoundException;
import com.solledex.NambaSchool.user.User;
import com.solledex.NambaSchool.user.UserAccount;
import com.solledex.NambaSchool.user.UserAccountRepository;
import com.solledex.NambaSchool.user.UserDao;
import com.solledex.NambaSchool.user.UserRepository;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

@Service
public class OTPServiceImpl {

	@Autowired
	private EmailSender javaSendApi;

	@Autowired
	private OTPService otpService;

	@Autowired
	private UserDao userDao;

	@Autowired
	private UserRepository userRepository;

	@Autowired
	private JdbcTemplate jdbcTemplate;

	@Autowired
	private UserAccountRepository userAccountRepository;

	private static final Logger logger = LoggerFactory.getLogger(OTPServiceImpl.class);

	/**
	 * Runs on another thread, so the caller hands over the request's tenant: the OTP is stored
	 * where the verification reads it.
	 */
	@Async
	public CompletableFuture<ApplicationResponse<String>> sendOtp(OTPDto dto, String tenant) {
		TenantContext.setCurrentTenant(tenant);
		try {
			// Log method start
			logger.info("Starting OTP generation for account creation");

			// Generate the OTP
			String otp = otpService.generateOTP();
			logger.debug("OTP generated");

			// Store OTP in the database
			otpService.storeOTPInDatabase(dto.getEmail(), otp);
			// The code is stored before the mail goes out; if sending fails, the stored code stays
			// until the next send overwrites it.
			logger.debug("OTP stored in database for email: {}", dto.getEmail());

			// Send OTP via email
			javaSendApi.sendOtpEmail(dto.getEmail(), otp);

			// Return success response
			return CompletableFuture.completedFuture(ApplicationResponse.success("OTP has been sent to your email for account creation", "OTP has been sent to your email for account creation"));

		} catch (OTPGenerationException e) {
			// Handle OTP generation errors
			logger.error("Error generating OTP: {}", e.getMessage(), e);
			// Each failure, whatever its type, completes the future normally with an error
			// response, so this method's future itself never fails.
			return CompletableFuture.completedFuture(ApplicationResponse.error("Failed to generate OTP. Please try again later."));
		} catch (DatabaseException e) {
			// Handle database errors
			logger.error("Error storing OTP in database: {}", e.getMessage(), e);
			return CompletableFuture.completedFuture(ApplicationResponse.error("Failed to store OTP. Please try again later."));
		} catch (EmailSendingException e) {
			// Handle email sending errors
			logger.error("Error sending OTP email: {}", e.getMessage(), e);
			return CompletableFuture.completedFuture(ApplicationResponse.error("Failed to send OTP email. Please try again later."));
		} catch (Exception e) {
			// General error handling
			logger.error("Unexpected error: {}", e.getMessage(), e);
			// Only this fallback passes the exception message on to the client.
			return CompletableFuture.completedFuture(ApplicationResponse.error("Something went wrong while sending the OTP. " + e.getMessage()));
		} finally {
			// Runs on every exit path, so the tenant set above does not stay set on this thread
			// after the call.
			TenantContext.clear();
		}
	}


	/**
	 * Runs on another thread, so the caller hands over the request's tenant for the user lookup
	 * and the stored OTP.
	 */
	@Async
	public CompletableFuture<ApplicationResponse<String>> sendOtpForForgotPassword(OTPDto dto, String tenant) {
		TenantContext.setCurrentTenant(tenant);
		try {
			// Log method start
			logger.info("Starting OTP generation for forgot password request");

			// Check if the email exists in the system
			Optional<User> optional = userDao.findByEmail(dto.getEmail());
			// The account must be found in the request's tenant before any code is generated or
			// stored.
			if (optional.isEmpty()) {
				// If no user found, throw an exception
				throw new UserNotFoundException("No account associated with the provided email address");
			}

			// Generate OTP
			String otp = otpService.generateOTP();
			logger.debug("OTP generated");

			// Store OTP in the database
			otpService.storeOTPInDatabase(dto.getEmail(), otp);
			logger.debug("OTP stored in database for email: {}", dto.getEmail());

			// Send the reset mail; EmailSender builds the body from the OTP
			javaSendApi.sendForgotPasswordEmail(dto.getEmail(), otp);

			// OTP sent successfully, return success response
			return CompletableFuture.completedFuture(ApplicationResponse.success("OTP has been sent to your email for password reset", "OTP has been sent to your email for password reset"));

		} catch (Exception e) {
			// Log error
			logger.error("Error processing OTP request: {}", e.getMessage(), e);

			// Propagate the error and don't return a response directly.
			// The controller will handle how to return it.
			CompletableFuture<ApplicationResponse<String>> future = new CompletableFuture<>();
			// Failing the future instead of returning an error response lets the controller pick
			// the message from the exception type; the UserNotFoundException thrown above takes
			// this path too.
			future.completeExceptionally(e);
			return future;
		} finally {
			TenantContext.clear();
		}
	}


	@Async
	public CompletableFuture<ApplicationResponse<String>> sendOtpForForgotPasswordForSchool(
			OTPDto dto) {

		try {

			logger.info("Starting forgot password OTP process");
			// The school-to-database mapping is read from a fixed central tenant, so the lookup
			// below runs there first.
			TenantContext.setCurrentTenant("yaarky_super_admin");
			// A missing schoolId returns an error before any query; this and the other checks
			// below complete the future normally rather than exceptionally.
			if (dto.getSchoolId() == null) {
				return CompletableFuture.completedFuture(ApplicationResponse.error("School Id is required"));
			}

			// queryForObject throws when no row matches, which reaches the catch and fails the
			// future; a row whose db_name is null or blank is handled just below.
			String dbName = jdbcTemplate.queryForObject(
					"SELECT db_name FROM _users WHERE id=?",
					String.class,
					dto.getSchoolId()
			);

			if (dbName == null || dbName.isBlank()) {
				return CompletableFuture.completedFuture(ApplicationResponse.error("School database not found"));
			}

			// Every lookup from here on, and the stored OTP, use the school's own database.
			TenantContext.setCurrentTenant(dbName);
			logger.info("Tenant switched to : {}", dbName);

			User user = null;

			String userName = dto.getUserName();

			if (userName.contains("@")) {
				user = userRepository.findByEmail(userName).orElse(null);

			}

			else if (userName.matches("\\d{10}")) {
				// The pattern allows only ten digits, so the Long conversion cannot overflow.
				user = userRepository.findByMobile(Long.valueOf(userName)).orElse(null);
			}

			else {

				// A login id leads to its account, whose user is then checked again below against
				// the requested role.
				UserAccount account = userAccountRepository.findByLoginId(userName).orElse(null);

				if (account != null) {

					user = account.getUser();
				}
			}

			if (user == null) {
				return CompletableFuture.completedFuture(ApplicationResponse.error("User not found")
				);
			}


			if (dto.getRole()==null) {
				return CompletableFuture.completedFuture(ApplicationResponse.error("Role is required")
				);
			}

			// The user must hold an account with the requested role, found by user id and role
			// together.
			Optional<UserAccount> accountOptional = userAccountRepository.findByUserIdAndRole(user.getId(), dto.getRole());
			if (accountOptional.isEmpty()) {
				return CompletableFuture.completedFuture(ApplicationResponse.error("No account found for role : "+dto.getRole())
				);
			}
					UserAccount accounts = accountOptional.get();
					// A null active flag counts as inactive, the same as false.
					if (accounts.getActive() == null || !accounts.getActive()) {
						return CompletableFuture.completedFuture(ApplicationResponse.error("Account is inactive")
						);
					}

			String otp = otpService.generateOTP();
			// The code is stored under, and mailed to, the user's email, whichever identifier was
			// used to find the user.
			otpService.storeOTPInDatabase(user.getEmail(), otp);

			javaSendApi.sendForgotPasswordEmail(user.getEmail(), otp);

			logger.info("OTP sent successfully to {}", user.getEmail());

			return CompletableFuture.completedFuture(ApplicationResponse.success("OTP has been sent successfully", "OTP has been sent successfully")
			);

		} catch (Exception e) {

			logger.error("Error sending OTP : {}", e.getMessage(), e);

			// Unexpected failures, such as a missing school row, fail the future so the controller
			// maps them by type.
			CompletableFuture<ApplicationResponse<String>> future = new CompletableFuture<>();
			future.completeExceptionally(e);

			return future;

		} finally {

			// Clears the tenant on every path, including the early validation returns.
			TenantContext.clear();
		}
	}

	/**
	 * Synchronous; looks up the stored code by the DTO's email, the same key the send methods
	 * store under.
	 */
	public ApplicationResponse<String> otpverification(OTPDto dto) {
		try {
			// Log verification start
			logger.info("Starting OTP verification for email: {}", dto.getEmail());

			// Call to OTP service to verify OTP
			Boolean verified = otpService.verifyOTP(dto.getEmail(), dto.getOtp());

			// verifyOTP returns false for a missing, used, wrong or expired code, and all four get
			// the same message.
			if (verified) {
				return ApplicationResponse.success("OTP verified successfully. Account creation can proceed.", "OTP verified successfully. Account creation can proceed.");
			} else {
				return ApplicationResponse.error("Invalid OTP. Please verify and try again.");
			}

		} catch (OTPVerificationException e) {
			// Handle OTP verification-related errors
			logger.error("OTP verification failed for email {}: {}", dto.getEmail(), e.getMessage(), e);
			// Failures inside verifyOTP arrive wrapped in OTPVerificationException, and only this
			// branch shows their message to the client.
			return ApplicationResponse.error("OTP verification failed. " + e.getMessage());
		} catch (DatabaseException e) {
			// Handle database-related errors
			logger.error("Error fetching OTP from the database: {}", e.getMessage(), e);
			return ApplicationResponse.error("Database error during OTP verification. Please try again later.");
		} catch (Exception e) {
			// Handle any other unexpected errors
			logger.error("Unexpected error during OTP verification: {}", e.getMessage(), e);
			return ApplicationResponse.error("An error occurred while verifying OTP. Please try again later.");
		}
	}

}
