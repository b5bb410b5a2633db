/*
 * Updates stored passwords on UserAccount records. changePassword finds the caller from a JWT,
 * checks the old password against the stored hash and validates the new one. forgetPassword
 * switches TenantContext to a school's database, finds the user by email, mobile or login id,
 * verifies an OTP, then picks the account by role. Both paths end the same way: encode the
 * password, clear the first-login flag and the current token, then save. Any exception is turned
 * into an error response instead of being thrown.
 */
package com.solledex.NambaSchool.password;

import com.solledex.NambaSchool.DB.TenantContext;
import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;
import com.solledex.NambaSchool.otp.OTPService;
import com.solledex.NambaSchool.security.JwtService;
import com.solledex.NambaSchool.user.User;
import com.solledex.NambaSchool.user.UserAccount;
import com.solledex.NambaSchool.user.UserAccountRepository;
import com.solledex.NambaSchool.user.UserRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class PasswordServiceImpl<T> implements PasswordService {

	@Autowired
	private UserAccountRepository userAccountRepository;

	@Autowired
	private JwtService jwtService;

	@Autowired
	private PasswordEncoder encoder;

	@Autowired
	private JdbcTemplate jdbcTemplate;

	@Autowired
	private OTPService otpService;

	@Autowired
	private UserRepository userRepository;

	@Override
	@Transactional
	public ApplicationResponse<?> changePassword(PasswordChangeRequest request, String token) {
		try {
			// A JWT always contains dots, so a missing header, or a value with no dot, is rejected
			// before any parsing.
			if (token == null || !token.contains(".")) {
				return ApplicationResponse.error("Invalid token");
			}

			String jwt = token;

			if (token.startsWith("Bearer ")) {
				// Strips the seven-character "Bearer " prefix; a token sent without that prefix is
				// used as it is.
				jwt = token.substring(7).trim();
			}

			// The token's subject is used as the login id. A missing account throws, and the catch
			// below turns that into an error response.
			String loginId = jwtService.extraceUserName(jwt);
			UserAccount account = userAccountRepository.findByLoginId(loginId)
					.orElseThrow(() -> new RuntimeException("Account not found"));

			// The old password is checked first, so a wrong old password is reported even when the
			// new-password fields are also invalid.
			if (!encoder.matches(request.getOldPassword(), account.getPassword())) {
				return ApplicationResponse.error("Old password is incorrect");
			}

			if (request.getNewPassword() == null || request.getNewPassword().isBlank()) {
				return ApplicationResponse.error("New password is required");
			}

			if (!request.getNewPassword().equals(request.getReenterPassword())) {
				return ApplicationResponse.error("Passwords do not match");
			}

			// Compared against the stored hash, since only the hash is kept; this rejects a new
			// password that equals the current one.
			if (encoder.matches(request.getNewPassword(), account.getPassword())) {

				return ApplicationResponse.error("New password cannot be same as old password");
			}

			account.setPassword(encoder.encode(request.getNewPassword()));
			account.setFirstLogin(false);
			account.setCurrentToken(null);
			userAccountRepository.save(account);
			return ApplicationResponse.success("Password changed successfully", null);

		} catch (Exception e) {
			// Any exception, including the RuntimeException for a missing account, is returned as
			// an error that carries its message.
			e.printStackTrace();
			return ApplicationResponse.error("Error changing password : " + e.getMessage());
		}
	}

	@Override
	public ApplicationResponse<?> forgetPassword(PasswordDto request) {
		try {

			// The lookup of the school's database name runs on a fixed admin tenant. Without a
			// schoolId, or when the name found is blank, every later query stays on that tenant.
			TenantContext.setCurrentTenant("yaarky_super_admin");
			if (request.getSchoolId() != null) {
				// queryForObject throws when no row matches; the catch then reports it as an
				// unexpected error.
				String dbName = jdbcTemplate.queryForObject("SELECT db_name FROM _users WHERE id=?", String.class,
						request.getSchoolId());
				if (dbName != null && !dbName.isBlank()) {
					TenantContext.setCurrentTenant(dbName);
				}
			}
			if (request.getUserName() == null || request.getUserName().trim().isEmpty()) {
				return ApplicationResponse.error("Username is required");
			}

			User user = null;

			// The form of the username picks the lookup: "a@b" is treated as an email,
			// "9876543210" (exactly ten digits) as a mobile number, and anything else as a login
			// id.
			if (request.getUserName().contains("@")) {
				user = userRepository.findByEmail(request.getUserName()).orElse(null);
			} else if (request.getUserName().matches("\\d{10}")) {
				user = userRepository.findByMobile(Long.valueOf(request.getUserName())).orElse(null);
			} else {
				UserAccount account = userAccountRepository.findByLoginId(request.getUserName()).orElse(null);
				if (account != null) {
					user = account.getUser();
				}
			}

			if (user == null) {
				return ApplicationResponse.error("User not found");
			}
			if (request.getPassword() == null || request.getPassword().isBlank()) {
				return ApplicationResponse.error("New password is required");
			}
			// The OTP is checked against the found user's email, whichever identifier was
			// supplied.
			boolean verifyOtp = otpService.verifyOTP(user.getEmail(), request.getOtp());
			if (!verifyOtp) {
				return ApplicationResponse.error("Invalid OTP");
			}
			if (request.getRole() == null) {
				return ApplicationResponse.error("Role is required");
			}

			// Accounts are looked up by both user and role, so only the account for the requested
			// role is reset.
			UserAccount account = userAccountRepository.findByUserIdAndRole(user.getId(), request.getRole())
					.orElseThrow(() -> new RuntimeException("Account not found for role : " + request.getRole()));

			account.setPassword(encoder.encode(request.getPassword()));
			account.setFirstLogin(false);
			account.setCurrentToken(null);

			userAccountRepository.save(account);

			return ApplicationResponse.success("Password changed successfully", null);

		} catch (Exception e) {
			e.printStackTrace();
			return ApplicationResponse.error("Unexpected error : " + e.getMessage());
		}
		finally {
			// Runs after every return and every exception, so the tenant set above is not left in
			// place after the call.
			TenantContext.clear();
		}
	}

}
