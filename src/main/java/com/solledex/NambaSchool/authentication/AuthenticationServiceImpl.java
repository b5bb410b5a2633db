/*
 * Signs users in across per-school tenant databases, issues JWTs, and answers account queries from
 * a token. authenticate picks the tenant from the request's school id via the main database,
 * resolves one account by email, ten-digit mobile or login id, and checks the password through the
 * AuthenticationManager. It stores the issued token on the account, so a later login is refused as
 * already logged in unless forced, and counts wrong passwords toward a five-attempt lockout.
 * getDetails, getPassDetails, getTokenDetails, getUserDetails and logout read the login id from
 * the JWT subject and load the account by it, and register builds its caller from getDetails.
 * TenantContext is thread-bound state that authenticate sets and clears in its finally block.
 */
package com.solledex.NambaSchool.authentication;

import com.google.firebase.messaging.Message;
import com.google.firebase.messaging.Notification;
import com.solledex.NambaSchool.DB.TenantContext;
import com.solledex.NambaSchool.Notification.FirebaseMessagingProvider;
import com.solledex.NambaSchool.Notification.UserDevice;
import com.solledex.NambaSchool.Notification.UserDeviceRepository;
import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;
import com.solledex.NambaSchool.email.EmailSender;
import com.solledex.NambaSchool.password.PasswordChangeRequest;
import com.solledex.NambaSchool.schoolregistration.RandomCodeGenerator;
import com.solledex.NambaSchool.security.JwtService;
import com.solledex.NambaSchool.studentRegister.Student;
import com.solledex.NambaSchool.user.ParentStudentMapping;
import com.solledex.NambaSchool.user.ParentStudentMappingRepository;
import com.solledex.NambaSchool.user.Role;
import com.solledex.NambaSchool.user.User;
import com.solledex.NambaSchool.user.UserAccount;
import com.solledex.NambaSchool.user.UserAccountRepository;
import com.solledex.NambaSchool.user.UserDao;
import com.solledex.NambaSchool.user.UserRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Service;

@Service
public class AuthenticationServiceImpl implements AuthenticationService {

    @Autowired
    private JwtService jwtService;

    @Autowired
    private PasswordEncoder encoder;

    @Autowired
    private UserDao userDao;

    @Autowired
    private UserAccountRepository userAccountRepository;

    /**
     * Same repository type as userAccountRepository; only getUserDetails reads through this field.
     */
    @Autowired
    private UserAccountRepository userAccountRepo;

    @Autowired
    private AuthenticationManager authenticationManager;

    @Autowired
    private UserRepository userRepository;

    /**
     * Used for the two raw lookups in authenticate, each run with TenantContext first set to the
     * main tenant.
     */
    @Autowired
    private JdbcTemplate jdbcTemplate;
    
    @Autowired
    private ParentStudentMappingRepository mappingRepository;

    @Autowired
    private EmailSender emailSender;
    
    @Autowired
    private FirebaseMessagingProvider messagingProvider;

    @Autowired
    private UserDeviceRepository userDeviceRepository;

    /**
     * Flow: choose tenant, resolve account, check active flag, verify password, apply the
     * single-session rule, issue and store the JWT, then list a parent's children. Every return,
     * early errors included, passes through the finally that clears TenantContext.
     */
    @Override
    public ApplicationResponse<AuthenticationResponse> authenticate(RegisterRequest request) {

        // Declared outside the try so the BadCredentialsException handler can count a failed
        // attempt on it; it is still null if the failure comes before an account is resolved.
        UserAccount selectedAccount = null;
        boolean shouldEnforceSingleSession = false;

        try {

            System.err.println("================================");
            System.err.println("AUTH START");
            System.err.println("REQUEST : " + request);
            System.err.println("================================");

            // 1 START FROM MAIN DB
            TenantContext.setCurrentTenant("yaarky_super_admin");

            System.err.println("MAIN DB SET : " + TenantContext.getCurrentTenant());

            // 2 GET TENANT FROM SCHOOL ID
            if (request.getSchoolId() != null) {

                // queryForObject throws when no row has this id, so an unknown school id ends in
                // the generic catch and its message is returned.
                String dbName = jdbcTemplate.queryForObject(
                        "SELECT db_name FROM _users WHERE id=?",
                        String.class,
                        request.getSchoolId()
                );
                // A null or blank db_name leaves the main tenant in place, as does a request with
                // no school id, so the account lookups below then run there.
                if (dbName == null || dbName.isBlank()) {
                    TenantContext.setCurrentTenant("yaarky_super_admin");
                }

                System.err.println("DB NAME : " + dbName);

                if (dbName != null && !dbName.isBlank()) {
                    TenantContext.setCurrentTenant(dbName);
                }

                System.err.println("TENANT SWITCHED : " + TenantContext.getCurrentTenant());
            }

            // 3 GET LOGIN INPUT
            String loginInput = request.getUserName();

            // Only a blank or missing username is rejected this early; an empty password still
            // reaches the AuthenticationManager.
            if (loginInput == null || loginInput.isBlank()) {
                return ApplicationResponse.error("Username required");
            }

            System.err.println("LOGIN INPUT : " + loginInput);

            // EMAIL LOGIN
            if (loginInput.contains("@")) {

                System.err.println("LOGIN USING EMAIL");

                List<User> users = userRepository.findAllByEmail(loginInput);

                System.err.println("USERS FOUND : " + users.size());

                if (users.isEmpty()) {
                    return ApplicationResponse.error("User not found");
                }

                // Accounts from every user sharing the email are pooled. Example: two users with
                // this email, one holding a TEACHER and one a PARENTS account; a request for
                // TEACHER keeps only the first.
                List<UserAccount> accounts = new ArrayList<>();

                for (User u : users) {
                    List<UserAccount> userAccounts =
                            userAccountRepository.findAllByUserId(u.getId());
                    accounts.addAll(userAccounts);
                }

                if (request.getRole() != null) {
                    accounts = accounts.stream()
                            .filter(a -> a.getRole() != null
                                    && a.getRole().equals(request.getRole()))
                            .toList();
                }

                if (accounts.isEmpty()) {
                    return ApplicationResponse.error("Account not found");
                }

                // Without a role, or when several accounts share the role, the first in repository
                // order is used.
                selectedAccount = accounts.get(0);

            }

            // MOBILE LOGIN
            else if (loginInput.matches("\\d{10}")) {

                System.err.println("LOGIN USING MOBILE");

                // Reached only for exactly ten digits, which always fits a Long; "98765 43210" or
                // an eleven-digit number falls through to the login id branch.
                List<User> users =
                        userRepository.findAllByMobile(Long.valueOf(loginInput));

                System.err.println("USERS FOUND : " + users.size());

                if (users.isEmpty()) {
                    return ApplicationResponse.error("User not found");
                }

                List<UserAccount> accounts = new ArrayList<>();

                for (User u : users) {

                    List<UserAccount> userAccounts =
                            userAccountRepository.findAllByUserId(u.getId());

                    accounts.addAll(userAccounts);
                }

                if (request.getRole() != null) {

                    accounts = accounts.stream()
                            .filter(a -> a.getRole() != null
                                    && a.getRole().equals(request.getRole()))
                            .toList();
                }

                if (accounts.isEmpty()) {
                    return ApplicationResponse.error("Account not found");
                }

                selectedAccount = accounts.get(0);

            }

            // LOGIN ID LOGIN
            else {

                System.err.println("LOGIN USING LOGINID");

                System.err.println("FINAL TENANT : " + TenantContext.getCurrentTenant());

                // Any input without "@" that is not exactly ten digits is taken as a login id and
                // looked up in the current tenant.
                selectedAccount =
                        userAccountRepository.findByLoginId(loginInput)
                                .orElse(null);

                if (selectedAccount == null) {
                    return ApplicationResponse.error("Account not found");
                }

                // Unlike the email and mobile branches, a role mismatch here is reported as an
                // error instead of filtered out.
                if (request.getRole() != null &&
                        !selectedAccount.getRole().equals(request.getRole())) {
                    return ApplicationResponse.error("Invalid role");
                }
            }

            // A null active flag counts as inactive. This runs before the password check, so
            // inactive accounts never reach the AuthenticationManager and never gain failed
            // attempts.
            if (selectedAccount.getActive() == null ||
                    !selectedAccount.getActive()) {
                return ApplicationResponse.error("Account inactive");
            }

            System.err.println("ACCOUNT FOUND : " + selectedAccount.getLoginId());
            System.err.println("ROLE : " + selectedAccount.getRole());

            // The resolved account's login id is the principal, whichever form the user typed; a
            // wrong password throws BadCredentialsException, handled below.
            authenticationManager.authenticate(
                    new UsernamePasswordAuthenticationToken(
                            selectedAccount.getLoginId(),
                            request.getPassword()
                    )
            );

            System.err.println("AUTH SUCCESS");

            // Auth success, reset failed attempts
            selectedAccount.setFailedLoginAttempts(0);
            
            // Determine if single session is enforced
            shouldEnforceSingleSession = true;
            
            // Admin roles are never held to a single session
            if (selectedAccount.getRole() != null && (selectedAccount.getRole() == Role.ADMIN || selectedAccount.getRole() == Role.EMPADMIN || selectedAccount.getRole().name().contains("ADMIN"))) {
                // Any role whose name contains ADMIN, ADMIN and EMPADMIN included, is exempt from
                // the single-session prompt.
                shouldEnforceSingleSession = false;
            }

            if (shouldEnforceSingleSession) {
                // Get the school ID to check settings (registration id)
                Long schoolId = null;
                // The school id prefers adminDbSchoolid and falls back to schoolid; with both
                // null, no setting is read and enforcement stays on.
                if (selectedAccount.getUser() != null) {
                    schoolId = selectedAccount.getUser().getAdminDbSchoolid();
                    if (schoolId == null) schoolId = selectedAccount.getUser().getSchoolid();
                }
                if (schoolId != null) {
                    // The tenant is saved and restored because the JWT below embeds
                    // TenantContext's current value, which must still be the school's tenant.
                    String originalTenant = TenantContext.getCurrentTenant();
                    try {
                        TenantContext.setCurrentTenant("yaarky_super_admin");
                        Boolean singleSession = jdbcTemplate.queryForObject("SELECT single_session_enabled FROM school_registration WHERE id = ?", Boolean.class, schoolId);
                        // Only an explicit false turns enforcement off; a null column, a missing
                        // row or a query error leaves it on.
                        if (singleSession != null && !singleSession) {
                            shouldEnforceSingleSession = false;
                        }
                    } catch (Exception e) {
                        System.err.println("Error querying single_session_enabled: " + e.getMessage());
                    } finally {
                        TenantContext.setCurrentTenant(originalTenant);
                    }
                }
            }

            /* ===== SINGLE SESSION CHECK ===== */
            // Prompt for force login only if single session is enforced
            if (shouldEnforceSingleSession &&
                selectedAccount.getCurrentToken() != null &&
                !selectedAccount.getCurrentToken().isBlank() &&
               (request.getForceLogin() == null || !request.getForceLogin())) {

                // A stored non-blank token with forceLogin null or false yields success with
                // alreadyLoggedIn and no token; the client must retry with forceLogin true, which
                // then overwrites the stored token.
                AuthenticationResponse response =
                        AuthenticationResponse.builder()
                                .alreadyLoggedIn(true)
                                .build();

                // Saved even on this branch so the failed-attempt counter reset above is
                // persisted.
                userAccountRepository.save(selectedAccount);

                return ApplicationResponse.success("ALREADY_LOGGED_IN", response);
            }

            // 1. Generate Current JWT
            String jwtToken = jwtService.generateTokenwithDbName(selectedAccount, TenantContext.getCurrentTenant());

            // 2. Update CurrentToken in DB (for single session enforcement)
            selectedAccount.setCurrentToken(jwtToken);
            // Storing the token is what makes the next login see an open session; logout clears
            // it.
            userAccountRepository.save(selectedAccount);

            // --- Parent Child Selection Check ---
            boolean accountSelectionRequired = false;
            // Stays empty for every role except PARENTS.
            List<StudentSelectionDto> students = new ArrayList<>();

            if (selectedAccount.getRole() == Role.PARENTS) {
                // Mappings are keyed by the parent's user id, not the account id.
                List<ParentStudentMapping> mappings = mappingRepository.findByParentId(selectedAccount.getUser().getId());

                for (ParentStudentMapping mapping : mappings) {
                    Student student = mapping.getStudent();
                    students.add(StudentSelectionDto.builder()
                            .studentId(student.getId())
                            .studentName(student.getFirstName())
                            .admissionNumber(student.getAdmissionNumber())
                            .build());
                }

                // Needs selection if more than 1 child
                accountSelectionRequired = students.size() > 1;
            }

            // accountSelectionRequired is true only for two or more children; a parent with one
            // child gets false with that child still listed in students.
            AuthenticationResponse response = AuthenticationResponse.builder()
                    .token(jwtToken)
                    .firstLogin(selectedAccount.getFirstLogin() != null ? selectedAccount.getFirstLogin() : false)
                    .accountSelectionRequired(accountSelectionRequired)
                    .students(students)
                    .build();

            return ApplicationResponse.success("Authentication successful", response);

        } catch (BadCredentialsException ex) {
            ex.printStackTrace();
            if (selectedAccount != null) {
                // A null counter counts as zero. Example: stored 4, this failure makes 5 and takes
                // the lockout branch.
                int attempts = selectedAccount.getFailedLoginAttempts() != null ? selectedAccount.getFailedLoginAttempts() : 0;
                attempts++;
                selectedAccount.setFailedLoginAttempts(attempts);
                
                // At five or more failures with an email on file, the password is replaced by a
                // temporary one and the counter reset, then saved before the mail is sent.
                if (attempts >= 5) {
                    String userEmail = selectedAccount.getUser() != null ? selectedAccount.getUser().getEmail() : null;
                    String userName = selectedAccount.getUser() != null ? selectedAccount.getUser().getFirstname() : selectedAccount.getLoginId();
                    if (userEmail != null && !userEmail.isBlank()) {
                        // The first eight characters of a random UUID's text form, hex digits
                        // only.
                        String tempPassword = UUID.randomUUID().toString().substring(0, 8);
                        String oldPassword = selectedAccount.getPassword();
                        selectedAccount.setPassword(encoder.encode(tempPassword));
                        selectedAccount.setFailedLoginAttempts(0);
                        userAccountRepository.save(selectedAccount);
                        
                        try {
                            // Only a status of "success" returns the lockout message; any other
                            // status or an exception falls through to restore the previous encoded
                            // password.
                            if ("success".equals(emailSender.sendLockoutResetEmail(userEmail, userName, tempPassword).getStatus())) {
                                return ApplicationResponse.error("Your account has been locked due to 5 failed login attempts. A new temporary password has been sent to your email.");
                            }
                        } catch (Exception emailEx) {
                            emailEx.printStackTrace();
                        }
                        selectedAccount.setPassword(oldPassword);
                    }
                    // On the restore path the counter stays at 0, set above; with no email the
                    // counter stays at five or more, so each further wrong password re-enters this
                    // branch.
                    userAccountRepository.save(selectedAccount);
                    return ApplicationResponse.error("Invalid credentials");
                } else {
                    userAccountRepository.save(selectedAccount);
                    return ApplicationResponse.error("Invalid credentials. Attempt " + attempts + " of 5.");
                }
            }
            // Reached when the password failed before an account was resolved, so nothing is
            // counted.
            return ApplicationResponse.error("Invalid credentials");

        } catch (Exception ex) {

            ex.printStackTrace();
            // Any other failure returns its exception message as the error text.
            return ApplicationResponse.error(ex.getMessage());

        } finally {

            // Clearing here keeps this thread from carrying the tenant into the next request.
            TenantContext.clear();
        }
    }

    /**
     * A missing or dot-less token is an error response; any later failure, such as an unknown
     * login id or a JWT jwtService rejects, is caught and wrapped with its message.
     */
    @Override
    public ApplicationResponse<UserResponse> getDetails(String token) {

        try {

            if (token == null || !token.contains(".")) {
                return ApplicationResponse.error("Invalid token");
            }

            String loginId = loginIdFromToken(token);

            UserAccount account = userAccountRepository.findByLoginId(loginId)
                    .orElseThrow(() -> new RuntimeException("Account not found"));

            User user = account.getUser();

            UserResponse res = new UserResponse();

            res.setId(user.getId());
            res.setFirstname(user.getFirstname());
            res.setContactperson(user.getContactperson());
            res.setEmail(user.getEmail());
            res.setMobile(user.getMobile());
            res.setRole(account.getRole());
            res.setApproved(user.getApproved());
            res.setSchoolid(user.getSchoolid());
            res.setAdminDbSchoolid(user.getAdminDbSchoolid());
            res.setSchoolregistration(user.getSchoolregistration());

            res.setAcademicyear(user.getAcademicyear());
            res.setCurrentAcademicYear(user.getCurrentAcademicYear());
            res.setDbName(user.getDbName());
            res.setSubDomain(user.getSubDomain());

            // Account details
            res.setAccountId(account.getId());
            res.setLoginId(account.getLoginId());

            // Populate students if parent
            if (account.getRole() == Role.PARENTS) {

                // Each parent's children come from the mapping table, as in authenticate.
                List<StudentSelectionDto> students =
                        mappingRepository.findByParentId(user.getId())
                                .stream()
                                .map(mapping -> StudentSelectionDto.builder()
                                        .studentId(mapping.getStudent().getId())
                                        .studentName(mapping.getStudent().getFirstName())
                                        .admissionNumber(mapping.getStudent().getAdmissionNumber())
                                        .build())
                                .toList();

                res.setStudents(students);
            }

            // Populate teacherId if teacher
            if (account.getTeacher() != null) {
                // Set whenever the account links a teacher, whatever its role.
                res.setTeacherId(account.getTeacher().getId());
            }

            return ApplicationResponse.success("User details retrieved successfully", res);

        } catch (Exception e) {

            e.printStackTrace();

            return ApplicationResponse.error(
                    "Error processing request : " + e.getMessage()
            );
        }
    }

    /**
     * Unlike getDetails, failures surface as a RuntimeException whose message prefixes the
     * cause's, including the "Invalid token" thrown inside the try.
     */
    @Override
    public PasswordChangeRequest getPassDetails(String token) {
    try {

        // 1. Validate token format
        if (token == null || !token.contains(".")) {
            throw new RuntimeException("Invalid token");
        }

        // 2. Verify token and read subject
        String loginId = loginIdFromToken(token);

        // 3. Find account
        UserAccount account = userAccountRepository.findByLoginId(loginId)
                .orElseThrow(() -> new RuntimeException("Account not found"));

        // 4. Build response
        PasswordChangeRequest res = new PasswordChangeRequest();
        res.setOldPassword(account.getPassword()); 
        res.setAccountId(account.getId());

        return res;

    } catch (Exception e) {
        throw new RuntimeException("Error while getting password details : " + e.getMessage());
    }
}
    
    
    /**
     * Success means the email is free: a found user returns an error, an absent one returns
     * success with an empty Optional.
     */
    @Override
    public ApplicationResponse<Optional<User>> checkEmail(String email) {
        try {
            Optional<User> optional = userDao.findByEmail(email);

            if(optional.isPresent()) {
                return ApplicationResponse.error("Email ID already exists");
            }

            return ApplicationResponse.success(
                    "Email ID is available",
                    optional
            );

        } catch (Exception e) {
            return ApplicationResponse.error("Failed to check email : " + e.getMessage());
        }
    }
    /**
     * Same inverted shape as checkEmail: an existing mobile number is an error, a free one a
     * success with an empty Optional.
     */
    @Override
    public ApplicationResponse<Optional<User>> checkMobile(Long mobile) {
        try {
            Optional<User> optional = userDao.findByMobile(mobile);

            if(optional.isPresent()) {
                return ApplicationResponse.error("Mobile number already exists");
            }

            return ApplicationResponse.success(
                    "Mobile number is available",
                    optional
            );

        } catch (Exception e) {
            return ApplicationResponse.error("Failed to check mobile number : " + e.getMessage());
        }
    }
    /**
     * Fills the same fields as getDetails but throws a RuntimeException instead of returning an
     * error response.
     */
    @Override
    public UserResponse getTokenDetails(String token) {

        try {

            // 1. Validate token format
            if (token == null || !token.contains(".")) {
                throw new RuntimeException("Invalid token");
            }

            // 2. Verify token and
            // 3. Extract loginId from token
            String loginId = loginIdFromToken(token);

            // 4. Load account with user
            UserAccount account = userAccountRepository.findByLoginId(loginId)
                    .orElseThrow(() -> new RuntimeException("Account not found"));

            User user = account.getUser();

            // 5. Build response
            UserResponse res = new UserResponse();

            res.setId(user.getId());
            res.setEmail(user.getEmail());
            res.setFirstname(user.getFirstname());
            res.setContactperson(user.getContactperson());
            res.setMobile(user.getMobile());
            res.setRole(account.getRole());
            res.setSchoolid(user.getSchoolid());
            res.setAdminDbSchoolid(user.getAdminDbSchoolid());
            res.setApproved(user.getApproved());
            res.setSchoolregistration(user.getSchoolregistration());
            res.setAcademicyear(user.getAcademicyear());
            res.setCurrentAcademicYear(user.getCurrentAcademicYear());
            res.setDbName(user.getDbName());
            res.setSubDomain(user.getSubDomain());

            // Account details
            res.setAccountId(account.getId());
            res.setLoginId(account.getLoginId());
            // Populate students if parent
            if(account.getRole() == Role.PARENTS){
                List<StudentSelectionDto> students = mappingRepository.findByParentId(user.getId())
                    .stream()
                    .map(mapping -> StudentSelectionDto.builder()
                            .studentId(mapping.getStudent().getId())
                            .studentName(mapping.getStudent().getFirstName())
                            .admissionNumber(mapping.getStudent().getAdmissionNumber())
                            .build())
                    .toList();
                res.setStudents(students);
            }
            
            // Populate teacherId if teacher
            if(account.getTeacher() != null) {
                res.setTeacherId(account.getTeacher().getId());
            }

            return res;

        } catch (Exception e) {

            throw new RuntimeException(
                    "Unexpected error while processing token : " + e.getMessage()
            );
        }
    }

    @Override
    public ApplicationResponse<UserResponse> getUserDetails(String token) {

        try {

            // A null token throws here and comes back as an error response through the catch.
            String[] parts = token.split("\\.");

            // A token with no dot splits into one part, e.g. "abc", and is rejected.
            if (parts.length < 2) {
                return ApplicationResponse.error("Invalid token format");
            }

            // get login id
            String loginId = loginIdFromToken(token);

            // find account
            UserAccount account = userAccountRepo.findByLoginId(loginId)
                    .orElseThrow(() -> new RuntimeException("Account not found"));

            // get user
            User user = account.getUser();



            // Fills fewer fields than getDetails: no subdomain, account id, login id, students or
            // teacher id.
            UserResponse response = new UserResponse();

            response.setId(user.getId());
            response.setFirstname(user.getFirstname());
            response.setContactperson(user.getContactperson());
            response.setEmail(user.getEmail());
            response.setMobile(user.getMobile());
            response.setRole(account.getRole());
            response.setSchoolid(user.getSchoolid());
            response.setAdminDbSchoolid(user.getAdminDbSchoolid());
            response.setApproved(user.getApproved());

            response.setSchoolregistration(user.getSchoolregistration());
            response.setAcademicyear(user.getAcademicyear());
            response.setCurrentAcademicYear(user.getCurrentAcademicYear());

            response.setDbName(user.getDbName());
            response.setPassword(null);

            return ApplicationResponse.success(
                    "User details retrieved successfully",
                    response
            );

        } catch (Exception e) {

            e.printStackTrace();

            return ApplicationResponse.error(
                    "Error processing request : " + e.getMessage()
            );
        }
    }

    @Override
    public ApplicationResponse<AuthenticationResponse> register(RegisterRequest request, String token) {
        try {
            // A school's user (one whose details name a school database) registers staff of that school: the new
            // user takes the caller's school, database name and subdomain, and the request's role (an administrative
            // role only when the caller is the school's owner, a CLIENT, or holds one). Any other
            // register, such as the public sign-up, makes a CLIENT.
            UserResponse caller = getDetails(token).getData();
            // Example: a caller whose details name a school database asking for TEACHER gets
            // TEACHER; a caller without one gets CLIENT whatever the request asks.
            boolean inSchool = caller != null && caller.getDbName() != null && !caller.getDbName().isBlank();
            Role newRole = inSchool && request.getRole() != null ? request.getRole() : Role.CLIENT;
            // Example: a TEACHER caller requesting ADMIN is refused; a CLIENT or any ADMIN-named
            // caller may assign it. Roles without ADMIN in the name pass this check.
            if (newRole.name().contains("ADMIN") && (caller == null || caller.getRole() == null
                    || (caller.getRole() != Role.CLIENT && !caller.getRole().name().contains("ADMIN")))) {
                return ApplicationResponse.error("Not permitted to assign this role");
            }
            // The request's userName is stored as the email; new users start unapproved and
            // without school registration.
            User savedUser = userDao.save(User.builder()
                    .firstname(request.getFirstname())
                    .contactperson(request.getContactperson())
                    .email(request.getUserName())
                    .mobile(request.getMobile())
                    .status(true)
                    .approved(false)
                    .schoolregistration(false)
                    .adminDbSchoolid(inSchool ? caller.getAdminDbSchoolid() : null)
                    .dbName(inSchool ? caller.getDbName() : null)
                    .subDomain(inSchool ? caller.getSubDomain() : null)
                    .build());

            // A missing or blank login id is replaced by a generated one.
            UserAccount account = userAccountRepository.save(UserAccount.builder()
                    .user(savedUser)
                    .loginId(request.getLoginid() != null && !request.getLoginid().isBlank()
                            ? request.getLoginid() : RandomCodeGenerator.generateLoginID())
                    .password(encoder.encode(request.getPassword()))
                    .role(newRole)
                    .active(true)
                    .build());

            // The token comes from generateToken without a database name, and it is not stored as
            // the account's current token.
            return ApplicationResponse.success("User registered successfully",
                    new AuthenticationResponse(jwtService.generateToken(account)));
        } catch (Exception e) {
            e.printStackTrace();
            return ApplicationResponse.error("Registration failed: " + e.getMessage());
        }
    }

    private String loginIdFromToken(String token) {
        // Strips a leading "Bearer " (seven characters). Example: "Bearer abc.def" becomes
        // "abc.def"; a token without the prefix is used as is.
        String jwt = token.startsWith("Bearer ") ? token.substring(7).trim() : token;
        return jwtService.extraceUserName(jwt);
    }

    @Override
    public ApplicationResponse<String> logout(String token) {
        try {
            if (token == null || !token.contains(".")) {
                return ApplicationResponse.error("Invalid token");
            }

            String jwt = token;
            if (token.startsWith("Bearer ")) {
                jwt = token.substring(7).trim();
            }

            String loginId = jwtService.extraceUserName(jwt);

            UserAccount account = userAccountRepository.findByLoginId(loginId)
                    .orElseThrow(() -> new RuntimeException("Account not found"));

            // Clear current token to disable session
            account.setCurrentToken(null);
            // With no stored token, the next authenticate for this account skips the
            // already-logged-in prompt.
            userAccountRepository.save(account);

            return ApplicationResponse.success("Logged out successfully", "Logged out successfully");

        } catch (Exception e) {
            e.printStackTrace();
            return ApplicationResponse.error("Error during logout: " + e.getMessage());
        }
    }

    @Override
    public String sendNotification(String token) throws Exception {
        // The first device matching the FCM token decides the app and school; with none, the
        // PARENT app and a null school id are used.
        Optional<UserDevice> deviceOpt = userDeviceRepository.findByFcmToken(token).stream().findFirst();
        
        Long schoolId = null;
        String appType = "PARENT";
        
        if (deviceOpt.isPresent()) {
            UserDevice device = deviceOpt.get();
            schoolId = device.getSchoolId();
            if (device.getRole() != null) {
                // TEACHER devices use the TEACHER app; every other role, and a null role, uses
                // PARENT.
                appType = device.getRole() == Role.TEACHER ? "TEACHER" : "PARENT";
            }
        }
        
        Message message = Message.builder()
                .setToken(token)
                .setNotification(Notification.builder()
                        .setTitle("Namschool 📚")
                        .setBody("Homework Assigned!")
                        .build())
                .build();

        // Send failures propagate to the caller; on success the returned string is the message id.
        return messagingProvider.getFirebaseMessaging(appType, schoolId).send(message);
    }
}
