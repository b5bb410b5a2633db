/*
 * Exposes the OTP endpoints under /api/otp as PUT requests that take an OTPDto body and delegate
 * to OTPServiceImpl. The send endpoints read the tenant from TenantContext on the request thread
 * and pass it in, because the service methods run on another thread. The account-creation send
 * returns the service's future for Spring MVC to complete later. The two forgot-password endpoints
 * block on get() and turn a failed future into an error response by checking the failure cause's
 * type. Verification runs synchronously.
 */
package com.solledex.NambaSchool.otp;

import com.solledex.NambaSchool.DB.TenantContext;
import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;
import com.solledex.NambaSchool.exception.DatabaseException;
import com.solledex.NambaSchool.exception.EmailSendingException;
import com.solledex.NambaSchool.exception.OTPGenerationException;
import com.solledex.NambaSchool.exception.UserNotFoundException;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/otp")
public class OTPController {

	@Autowired
	private OTPServiceImpl otpServiceImpl;

	/**
	 * Returns the future unchanged, so Spring MVC answers once it completes; the service turns its
	 * own failures into error responses inside that future.
	 */
	@PutMapping("/sendotp")
	public CompletableFuture<ApplicationResponse<String>> sendotp(@RequestBody OTPDto dto, @RequestHeader(value = "Authorization", required = false) String token) {
		return otpServiceImpl.sendOtp(dto, TenantContext.getCurrentTenant());
	}

	@PutMapping("/forgototp")
	public ApplicationResponse<?> forgototp(@RequestBody OTPDto dto, @RequestHeader(value = "Authorization", required = false) String token) {
		try {
			// Waiting for the CompletableFuture to complete and get the result
			ApplicationResponse<String> response = otpServiceImpl.sendOtpForForgotPassword(dto, TenantContext.getCurrentTenant()).get();

			// Only the data of the service's response is kept; it is re-wrapped in a new success
			// response with this endpoint's message.
			return ApplicationResponse.success("OTP sent successfully", response.getData());
		} catch (ExecutionException e) {
			// This will handle the case where the CompletableFuture throws an exception
			var cause = e.getCause();
			// The cause's type picks the message prefix; the types are checked in order, and the
			// last branch takes any other cause.
			if (cause instanceof UserNotFoundException) {
				return ApplicationResponse.error("User not found: " + cause.getMessage());
			} else if (cause instanceof OTPGenerationException) {
				return ApplicationResponse.error("Error generating OTP: " + cause.getMessage());
			} else if (cause instanceof DatabaseException) {
				return ApplicationResponse.error("Error storing OTP in the database: " + cause.getMessage());
			} else if (cause instanceof EmailSendingException) {
				return ApplicationResponse.error("Error sending OTP email: " + cause.getMessage());
			} else {
				return ApplicationResponse.error("An unexpected error occurred: " + cause.getMessage());
			}
		} catch (InterruptedException e) {
			// This will handle the case where the thread is interrupted while waiting for the future
			Thread.currentThread().interrupt();  // Restore the interrupted status
			return ApplicationResponse.error("Request was interrupted. Please try again.");
		} catch (Exception e) {
			// Reached by runtime failures outside the future, for example one raised while
			// unwrapping the response after waiting.
			return ApplicationResponse.error("An unexpected error occurred: " + e.getMessage());
		}
	}

	/**
	 * School variant: no tenant is passed in, because the service resolves the school's database
	 * from the DTO's schoolId itself.
	 */
	@PutMapping("/forgot-otp")
	public ApplicationResponse<?> sendOtpForForgotPasswordForSchool(@RequestBody OTPDto dto, @RequestHeader(value = "Authorization", required = false) String token) {
		try {
			// Blocks the request thread until the asynchronous lookup, storage and mail have
			// finished.
			ApplicationResponse<String> response = otpServiceImpl.sendOtpForForgotPasswordForSchool(dto).get();
			return ApplicationResponse.success("OTP sent successfully", response.getData());
		} catch (ExecutionException e) {
			var cause = e.getCause();
			// Same cause-to-message mapping as forgototp, kept identical so both endpoints report
			// failures alike.
			if (cause instanceof UserNotFoundException) {
				return ApplicationResponse.error("User not found: " + cause.getMessage());
			} else if (cause instanceof OTPGenerationException) {
				return ApplicationResponse.error("Error generating OTP: " + cause.getMessage());
			} else if (cause instanceof DatabaseException) {
				return ApplicationResponse.error("Error storing OTP in the database: " + cause.getMessage());
			} else if (cause instanceof EmailSendingException) {
				return ApplicationResponse.error("Error sending OTP email: " + cause.getMessage());
			} else {
				return ApplicationResponse.error("An unexpected error occurred: " + cause.getMessage());
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return ApplicationResponse.error("Request was interrupted. Please try again.");
		} catch (Exception e) {
			return ApplicationResponse.error("An unexpected error occurred: " + e.getMessage());
		}
	}

	/**
	 * Synchronous: the service reads the stored OTP record and, on a match, marks it verified
	 * before returning.
	 */
	@PutMapping("/otpverification")
	public ApplicationResponse<String> otpverification(@RequestBody OTPDto dto, @RequestHeader(value = "Authorization", required = false) String token) {

		try {
			// Calling the verification method in the service
			return otpServiceImpl.otpverification(dto);
		} catch (OTPGenerationException e) {
			// Handling OTP generation/verification-related errors
			return ApplicationResponse.error("Error generating OTP: " +e.getMessage());
		} catch (DatabaseException e) {
			// Handling database-related errors
			return ApplicationResponse.error("Error storing OTP in the database: " + e.getMessage());
		} catch (Exception e) {
			// Handle other unexpected errors
			return ApplicationResponse.error("An error occurred during OTP verification: " +e.getMessage());
		}
	}

}
