/*
 * Runs school sign-up and the life of a school registration, with every public method catching its
 * exceptions and returning an ApplicationResponse error instead. register saves a User and a
 * CLIENT UserAccount, mails the login ID and password, and returns a JWT. createSchool uses such a
 * token to save a PENDING school and links the school and the user both ways through school.userid
 * and user.schoolid. updateSchool applies edits and, on approval, assigns a registration code and
 * builds a tenant database holding copies of the school, user and account. deleteSchool drops that
 * database, and getAllSchools and updateSubDomainSchool read and write the subdomain kept on the
 * owning user.
 */
package com.solledex.NambaSchool.schoolregistration;

import com.solledex.NambaSchool.CpanelDatabase.CpanelDatabaseService;
import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;
import com.solledex.NambaSchool.authentication.AuthenticationResponse;
import com.solledex.NambaSchool.authentication.AuthenticationService;
import com.solledex.NambaSchool.authentication.UserResponse;
import com.solledex.NambaSchool.email.EmailSender;
import com.solledex.NambaSchool.exception.ValidationException;
import com.solledex.NambaSchool.security.JwtService;
import com.solledex.NambaSchool.user.Role;
import com.solledex.NambaSchool.user.User;
import com.solledex.NambaSchool.user.UserAccount;
import com.solledex.NambaSchool.user.UserAccountRepository;
import com.solledex.NambaSchool.user.UserDao;
import com.solledex.NambaSchool.user.UserRepository;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityManagerFactory;
import jakarta.persistence.EntityTransaction;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Slf4j
@RequiredArgsConstructor
public class SchoolRegistrationServiceImpl implements SchoolRegistrationService {

	/**
	 * Not final, so Lombok's constructor skips it and Spring fills it from cpanel.username; it
	 * prefixes only the database name stored on the user.
	 */
	@Value("${cpanel.username}")
	private String cpanelUsername;
	private final SchoolRegistrationDao schoolRegistrationDao;
	private final CpanelDatabaseService cpanelDatabaseService;
	private final UserAccountRepository userAccountRepo;
	private final PasswordEncoder encoder;
	private final UserDao userDao;

	private final UserRepository userRepository;
	private final JwtService jwtService;
	private final AuthenticationService authenticationService;
	private final SchoolRegistrationValidation registrationValidation;
	private final EmailSender javaSendApi;
	private final SchoolRegistrationMapper schoolRegistrationMapper;

	/**
	 * Saves an active, unapproved user named after the school, then an account with a generated
	 * login ID and the encoded password; a failure in saving, mailing or token generation comes
	 * back as an error response.
	 */
	@Override
	public ApplicationResponse<AuthenticationResponse> register(SchoolLoginRequest request) {
		try {
			log.info("Starting registration for school: {}", request.getSchoolName());

			// save user
			User user = User.builder()
					.firstname(request.getSchoolName())
					.email(request.getEmail())
					.mobile(request.getMobile())
					.status(true)
					.approved(false)
					.schoolregistration(false)
					.build();

			User savedUser = userDao.save(user);

			// The mail hands out this login ID, not the email, together with the password.
			String loginId = RandomCodeGenerator.generateLoginID();
			// save user account
			UserAccount account = UserAccount.builder()
					.user(savedUser)
					.loginId(loginId)
					.password(encoder.encode(request.getPassword()))
					.role(Role.CLIENT)
					.active(true)
					.build();

			userAccountRepo.save(account);

			// Send Registration confirmation E-Mail to School
			javaSendApi.sendRegistrationEmail(
					savedUser.getEmail(),
					savedUser.getFirstname(),
					loginId,
					request.getPassword() // Pass the raw password
			);
			String jwtToken = jwtService.generateToken(account);

			log.info("User registered successfully with email: {}", request.getEmail());

			return ApplicationResponse.success(
					"User registered successfully",
					new AuthenticationResponse(jwtToken));

		} catch (Exception e) {
			log.error("Registration failed for school {}: {}", request.getSchoolName(), e.getMessage(), e);
			return ApplicationResponse.error("Registration failed: " + e.getMessage());
		}
	}

	@Override
	@Transactional
	public ApplicationResponse<SchoolRegistration> createSchool(SchoolRegistrationDto request, String token) {
		try {
			log.info("Creating school with name: {}", request.getSchoolName());

			// Authenticate token and validate user
			UserResponse loggerdetails = authenticationService.getTokenDetails(token);
			// A token that resolves to nothing, or to a user without an ID, stops creation before
			// validation or saving.
			if (loggerdetails == null || loggerdetails.getId() == null) {
				throw new ValidationException("Invalid token or user details not found.");
			}

			// Validate request data
			registrationValidation.validateRequest(request);

			// Convert SchoolRegistrationDto to SchoolRegistration
			SchoolRegistration school = schoolRegistrationMapper.mapRequestToEntity(request);
			// New schools always start as PENDING whatever the request says; only updateSchool
			// moves one to APPROVED.
			school.setApprovalStatus(SchoolApprovalStatus.PENDING); // Set initial status
			// updateSchool, getAllSchools and deleteSchool follow this userid back to the owner.
			school.setUserid(loggerdetails.getId());
			// Save school registration
			SchoolRegistration savedSchool = schoolRegistrationDao.save(school);

			// Update user status
			User user = userDao.findById(loggerdetails.getId())
					.orElseThrow(() -> new ValidationException("User not found with ID: " + loggerdetails.getId()));

			// The reverse link: updateSubDomainSchool finds the owner through this schoolid.
			user.setAcademicyear(false);
			user.setSchoolregistration(true);
			user.setSchoolid(savedSchool.getId());
			userDao.save(user);

			log.info("School registration created successfully for school: {}", savedSchool.getSchoolName());

			return ApplicationResponse.success("School registration created successfully.", savedSchool);

		} catch (ValidationException | DataIntegrityViolationException e) {
			log.error("Error during school creation: {}", e.getMessage(), e);
			return ApplicationResponse.error(e.getMessage());
		} catch (Exception e) {
			log.error("Unexpected error during school creation: {}", e.getMessage(), e);
			return ApplicationResponse.error("Error creating school registration: " + e.getMessage());
		}
	}

	@Override
	public ApplicationResponse<SchoolRegistrationDto> getSchoolById(Long id) {
		try {
			log.info("Fetching school with ID: {}", id);

			// Id 0, for example, throws here, the catch below takes it, and the caller sees 'Error
			// fetching school: Invalid school ID.'
			if (id == null || id <= 0) {
				throw new ValidationException("Invalid school ID.");
			}

			Optional<SchoolRegistration> schoolOpt = schoolRegistrationDao.findById(id);

			if (schoolOpt.isPresent()) {
				SchoolRegistrationDto schoolDto = schoolRegistrationMapper.mapEntityToDto(schoolOpt.get());

				log.info("School found with ID: {}", id);
				return ApplicationResponse.success("School registration fetched successfully.", schoolDto);
			} else {
				log.warn("School not found with ID: {}", id);
				return ApplicationResponse.error("School not found with ID: " + id);
			}
		} catch (Exception e) {
			log.error("Error fetching school with ID: {}: {}", id, e.getMessage(), e);
			return ApplicationResponse.error("Error fetching school: " + e.getMessage());
		}
	}

	@Override
	public ApplicationResponse<List<SchoolRegistrationDto>> getAllSchools(String token) {
		try {
			log.info("Fetching all schools.");

			// Fetch all schools from the DAO
			List<SchoolRegistration> schools = schoolRegistrationDao.findAll();

			// Check if no schools are found
			if (schools.isEmpty()) {
				// An empty table is an error response, not success with an empty list.
				log.warn("No schools found in the system.");
				return ApplicationResponse.error("No schools found.");
			}

			// Map to DTOs, adding the owning user's subdomain
			List<SchoolRegistrationDto> schoolDtos = schools.stream()
					.map(school -> {
						SchoolRegistrationDto dto = schoolRegistrationMapper.mapEntityToDto(school);
						// One user lookup per school, since the subdomain is kept on the owner; if
						// the owner is missing, the DTO keeps what the mapper set.
						Optional<User> userOptional = userRepository.findById(school.getUserid());

						if (userOptional.isPresent()) {
							User user = userOptional.get();
							dto.setSubDomain(user.getSubDomain());
						}

						return dto;
					})
					.collect(Collectors.toList());
			// Log details about schools
			log.info("Fetched {} schools successfully.", schoolDtos.size());

			// Return success response
			return ApplicationResponse.success("All schools fetched successfully.", schoolDtos);

		} catch (DataAccessException dae) {
			// Handle database-related errors
			log.error("Database error occurred while fetching schools: {}", dae.getMessage(), dae);
			return ApplicationResponse.error("Database error occurred: " + dae.getMessage());
		} catch (Exception e) {
			// Handle unexpected errors
			log.error("Unexpected error while fetching all schools: {}", e.getMessage(), e);
			return ApplicationResponse.error("Unexpected error: " + e.getMessage());
		}
	}

	@Override
	public ApplicationResponse<SchoolRegistration> updateSchool(Long id, SchoolRegistrationDto request,
			String token) {
		try {
			log.info("Updating school with ID: {}", id);
			// Authenticate token and validate user
			UserResponse loggerdetails = authenticationService.getTokenDetails(token);
			if (loggerdetails == null || loggerdetails.getId() == null) {
				throw new ValidationException("Invalid token or user details not found.");
			}

			Optional<SchoolRegistration> schoolOpt = schoolRegistrationDao.findById(id);

			if (schoolOpt.isPresent()) {
				SchoolRegistration school = schoolOpt.get();
				// Loaded before any change, so a school with no owner is left untouched and an
				// error returned.
				User user = userDao.findById(school.getUserid())
						.orElseThrow(() -> new ValidationException("User not found with ID: " + school.getUserid()));
				// Clear existing collections

				school.getLegalDocuments().clear();
				school.getGstDocument().clear();
				school.getAccreditationDocument().clear();
				school.getGovernmentRegistrationDocument().clear();

				// Map updated values to the existing entity
				schoolRegistrationMapper.updateEntityFromRequest(school, request);

				// Handle approval logic
				if (SchoolApprovalStatus.APPROVED.equals(request.getApprovalStatus())) {

					// The code is generated and the mail sent only on the first approval;
					// approving again keeps the code and sends nothing.
					if (school.getSchoolRegistrationId() == null) {
						school.setSchoolRegistrationId(RandomCodeGenerator.generateSchoolRegistrationCode());
						// Send Registration Success E-Mail to School
						javaSendApi.sendRegistrationSuccessEmail(
								school.getEmailAddress(),
								school.getSchoolName(),
								school.getSchoolRegistrationId());
					}

					school.setApprovalStatus(SchoolApprovalStatus.APPROVED);
					school.setApprovalDate(LocalDate.now());

					user.setApproved(true);
					userDao.update(user);

					// Setup runs only while the owner has no database name; success stores one so
					// later approvals skip it, and failure clears it so the next approval retries.
					if (user.getDbName() == null || user.getDbName().isEmpty()) {
						// Assign DB and set up tenant schema
						handleTenantDbAssignmentAndSetup(user, school, token);
					}
				} else {
					// Handle other approval statuses
					school.setApprovalStatus(request.getApprovalStatus());
					// Other statuses copy status and description only, leaving the approval date,
					// code and the owner's approved flag as they were.
					school.setDescription(request.getDescription());
				}

				// Save updated school
				SchoolRegistration updatedSchool = schoolRegistrationDao.save(school);

				log.info("School updated successfully with ID: {}", id);
				return ApplicationResponse.success("School registration updated successfully.", updatedSchool);
			} else {
				log.warn("School not found with ID: {}", id);
				return ApplicationResponse.error("School not found with ID: " + id);
			}
		} catch (Exception e) {
			log.error("Error updating school with ID: {}: {}", id, e.getMessage(), e);
			return ApplicationResponse.error("Error updating school: " + e.getMessage());
		}
	}

	/**
	 * Writes the subdomain onto the user whose schoolid is id and returns the school as loaded;
	 * the school lookup runs first, so an unknown id reports 'School not found' even when the
	 * subdomain is blank.
	 */
	@Override
	public ApplicationResponse<SchoolRegistration> updateSubDomainSchool(Long id, String subDomain, String token) {
		try {

			SchoolRegistration school = schoolRegistrationDao.findById(id)
					.orElseThrow(() -> new RuntimeException("School not found"));

			// Whitespace-only counts as missing; an accepted value is stored as passed, untrimmed.
			if (subDomain == null || subDomain.trim().isEmpty()) {
				return ApplicationResponse.error("SubDomain is required");
			}

			User user = userRepository.findBySchoolid(id)
					.orElseThrow(() -> new RuntimeException("User not found for school id : " + id));

			user.setSubDomain(subDomain);
			userRepository.save(user);

			return ApplicationResponse.success("SubDomain updated successfully", school);

		} catch (Exception e) {
			return ApplicationResponse.error("Error while updating subdomain : " + e.getMessage());
		}
	}

	/**
	 * Names and creates the tenant database, stores its full name on the owner, then in one tenant
	 * transaction persists the school copy, the user and the account; on failure it rolls back,
	 * clears the name and rethrows to updateSchool.
	 */
	private void handleTenantDbAssignmentAndSetup(User user, SchoolRegistration school, String token) {

		// Generate DB name
		String baseName = school.getSchoolName()
				.replaceAll("[^a-zA-Z0-9]", "")
				.toLowerCase();
		// Keeps ASCII letters and digits, lowercased, cut to six: 'St. Mary's School' gives
		// 'stmarysschool', then 'stmary'; 'A&B' stays 'ab'.
		if (baseName.length() > 6) {
			baseName = baseName.substring(0, 6);
		}
		// Drops the first eight digits of the clock: 1234567890123 gives '90123', so the name is
		// 'sch_stmary_90123'.
		String uniqueSuffix = String.valueOf(System.currentTimeMillis()).substring(8);
		String newDatabaseName = "sch_" + baseName + "_" + uniqueSuffix;

		// Step 1: Map admin school to client school
		String fullDbName = cpanelUsername + "_" + newDatabaseName;

		// Looked up before anything is created, so a missing account fails before a database
		// exists.
		UserAccount userAccount = userAccountRepo.findFirstByUserId(user.getId())
				.orElseThrow(() -> new RuntimeException("User account not found"));

		// A DTO round trip builds a separate entity for the tenant database; code, status and date
		// are then set on it directly.
		SchoolRegistration schoolClient = schoolRegistrationMapper.mapRequestToEntity(
				schoolRegistrationMapper.mapEntityToDto(school));
		schoolClient.setSchoolRegistrationId(school.getSchoolRegistrationId());
		schoolClient.setApprovalStatus(SchoolApprovalStatus.APPROVED);
		schoolClient.setApprovalDate(LocalDate.now());

		// Fresh lists keep the tenant entity from sharing list instances with the admin one; null
		// becomes empty.
		schoolClient.setGovernmentRegistrationDocument(
				school.getGovernmentRegistrationDocument() != null
						? new ArrayList<>(school.getGovernmentRegistrationDocument())
						: new ArrayList<>());

		schoolClient.setGstDocument(
				school.getGstDocument() != null
						? new ArrayList<>(school.getGstDocument())
						: new ArrayList<>());

		schoolClient.setAccreditationDocument(
				school.getAccreditationDocument() != null
						? new ArrayList<>(school.getAccreditationDocument())
						: new ArrayList<>());

		schoolClient.setLegalDocuments(
				school.getLegalDocuments() != null
						? new ArrayList<>(school.getLegalDocuments())
						: new ArrayList<>());

		// Step 2: Create DB in cPanel
		cpanelDatabaseService.createDbAndAssignUser(newDatabaseName);

		// Update user with DB name
		user.setDbName(fullDbName);
		// Never reached if createDbAndAssignUser throws; cleared again below if persisting fails.
		userDao.update(user);

		// Step 3: Initialize new tenant database from EntityManagerFactory
		EntityManagerFactory emf = null;
		EntityManager em = null;
		EntityTransaction tx = null;

		try {
			emf = cpanelDatabaseService.initializeNewTenantSchemas(newDatabaseName);
			System.err.println("\u2705 EntityManagerFactory initialized for: " + fullDbName);

			em = emf.createEntityManager();
			tx = em.getTransaction();
			tx.begin();

			// Step 4: Persist SchoolRegistration
			em.persist(schoolClient);
			// Gives the school its ID now, which the tenant user takes as schoolid.
			em.flush();
			// Step 5: Create User in tenant DB
			User tenantUser = User.builder()
					.firstname(user.getFirstname())
					.contactperson(user.getContactperson())
					.email(user.getEmail())
					.mobile(user.getMobile())
					.status(user.getStatus())
					.approved(user.getApproved())
					.schoolregistration(user.getSchoolregistration())
					.schoolid(schoolClient.getId())
					.adminDbSchoolid(school.getId())
					.academicyear(user.getAcademicyear())
					.dbName(user.getDbName())
					.subDomain(user.getSubDomain())
					.build();

			// adminDbSchoolid keeps the admin-side school ID, while schoolid points at the tenant
			// copy.
			em.persist(tenantUser);
			em.flush(); // must flush to generate ID

			// Step 6: Create UserAccount in tenant DB
			UserAccount tenantAccount = UserAccount.builder()
					.user(tenantUser) // from tenant user
					.loginId(userAccount.getLoginId())
					.password(userAccount.getPassword())
					.role(userAccount.getRole())
					.active(true)
					.build();

			// Reuses the login ID and the already encoded password, so existing credentials work
			// in the tenant database.
			em.persist(tenantAccount);
			em.flush();

			// Step 7: Update SchoolClient with tenant userId
			schoolClient.setUserid(tenantUser.getId());
			em.merge(schoolClient); // Merge instead of persist as it's already persisted

			// Only this commit keeps the school, user and account; an earlier failure rolls back
			// all three together.
			tx.commit();
			System.out.println("\u2705 Tenant school and user created with schoolId: " + schoolClient.getId());

		} catch (Exception e) {
			if (tx != null && tx.isActive()) {
				tx.rollback();
			}
			System.err.println("\u274c Failed to persist into tenant DB: " + e.getMessage());
			e.printStackTrace();
			// Clearing the name lets updateSchool's check run setup again on the next approval;
			// the rethrow reaches its catch, so the school is not saved.
			user.setDbName(null);
			userDao.update(user);
			throw new RuntimeException("Failed to persist details into tenant DB: " + e.getMessage(), e);
		} finally {
			// The factory is made per call, so both are closed whether setup succeeded or not.
			if (em != null) {
				em.close();
			}
			if (emf != null) {
				emf.close(); // Always close EMF
			}
		}

	}

	/**
	 * Deletes the school row, then finds its owner through userid, drops the database named on the
	 * owner and clears that name.
	 */
	@Override
	public ApplicationResponse<Void> deleteSchool(Long id, String token) {
		try {
			log.info("Deleting school with ID: {}", id);
			Optional<SchoolRegistration> schoolOpt = schoolRegistrationDao.findById(id);
			if (schoolOpt.isPresent()) {
				schoolRegistrationDao.delete(id);

				User user = userDao.findById(schoolOpt.get().getUserid())
						.orElseThrow(
								() -> new ValidationException("User not found with ID: " + schoolOpt.get().getUserid()));

				// Drop the tenant database
				cpanelDatabaseService.dropDatabase(user.getDbName());
				// With the name cleared, approving a new school for this owner sets up a tenant
				// database again.
				user.setDbName(null);
				userDao.save(user);
				log.info("School deleted successfully with ID: {}", id);
				return ApplicationResponse.success("School registration deleted successfully.", null);
			} else {
				log.warn("School not found with ID: {}", id);
				return ApplicationResponse.error("School not found with ID: " + id);
			}
		} catch (Exception e) {
			log.error("Error deleting school with ID: {}: {}", id, e.getMessage(), e);
			return ApplicationResponse.error("Error deleting school: " + e.getMessage());
		}
	}

}
