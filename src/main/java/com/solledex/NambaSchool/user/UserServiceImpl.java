/*
 * Resolves the logged-in user from a token and builds a list of schools: every user holding a
 * CLIENT account is joined with their school registration and with a logo read from their own
 * tenant database. Logo lookups set the thread's TenantContext to the user's database name, run
 * plain SQL through JdbcTemplate and clear the context afterwards. Any failure while listing
 * becomes an error ApplicationResponse rather than a thrown exception.
 */
package com.solledex.NambaSchool.user;

import com.solledex.NambaSchool.DB.TenantContext;
import com.solledex.NambaSchool.SchoolProfile.SchoolProfileRepository;
import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;
import com.solledex.NambaSchool.authentication.AuthenticationService;
import com.solledex.NambaSchool.authentication.UserResponse;
import com.solledex.NambaSchool.exception.ValidationException;
import com.solledex.NambaSchool.schoolregistration.SchoolRegistration;
import com.solledex.NambaSchool.schoolregistration.SchoolRegistrationRepository;
import com.solledex.NambaSchool.schoolregistration.SchoolUserResponse;

import java.util.ArrayList;
import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class UserServiceImpl implements UserService {

    private final AuthenticationService authenticationService;
    private final UserRepository userRepository;
    private final SchoolRegistrationRepository schoolRegistrationRepository;

    private final SchoolProfileRepository schoolProfileRepository;

    @Autowired
    private JdbcTemplate jdbcTemplate;


    @Override
    public UserResponse logindetails(String Token) {
        UserResponse loggerdetails = authenticationService.getTokenDetails(Token);

        if (loggerdetails != null && loggerdetails.getId() != null) {
            return loggerdetails;
        } else {
            throw new ValidationException("Invalid token or user details not found.");
        }
    }

    /**
     * Reads one row's logo from school_profile in the named tenant database; gives null when the
     * table is empty, the logo is null, or the query fails for any reason.
     */
    private String getSchoolLogo(String dbName) {
        try {
            // Clearing before setting drops any tenant left on this thread, and the finally block
            // clears again so the switch does not outlast this call.
            TenantContext.clear();
            TenantContext.setCurrentTenant(dbName);

            String sql = "SELECT logo FROM school_profile LIMIT 1";

            // Reading the result set directly returns null for an empty table, where
            // queryForObject would throw.
            return jdbcTemplate.query(sql, rs -> {
                if (rs.next()) {
                    return rs.getString("logo");
                }
                return null;
            });

        } catch (Exception e) {
            return null;
        } finally {
            TenantContext.clear();
        }
    }

    @Override
    public ApplicationResponse<?> getAllSchool() {
        try {

            // Each user found gives exactly one response entry, whether or not a registration or
            // logo exists.
            List<User> users = userRepository.findDistinctByAccountsRole(Role.CLIENT);

            List<SchoolUserResponse> response = new ArrayList<>();

        for (User user : users) {
                // A user without a registration still appears, with every school field null.
                SchoolRegistration school = schoolRegistrationRepository
                        .findByUserid(user.getId())
                        .orElse(null);

            String logo = null;

                // Users without a dbName get a null logoUrl and no query; every other user costs
                // one query against their own database.
                if (user.getDbName() != null) {
                    logo = getSchoolLogo(user.getDbName());
            }

            response.add(
                SchoolUserResponse.builder()
                    .userId(user.getId())
                    .email(user.getEmail())
                        .subDomain(user.getSubDomain())
                    .logoUrl(logo)
                    .schoolName(school != null ? school.getSchoolName() : null)
                    .schoolType(school != null ? school.getSchoolType() : null)
                    .city(school != null ? school.getCity() : null)
                    .district(school != null ? school.getDistrict() : null)
                    .state(school != null ? school.getState() : null)
                    .country(school != null ? school.getCountry() : null)
                    .postalCode(school != null ? school.getPostalCode() : null)
                    .streetAddress(school != null ? school.getStreetAddress() : null)
                    .build()
            );
        }

            // An empty user list still gives a success response, with an empty list.
            return  ApplicationResponse.success("Fetched successfully", response);


    } catch (Exception e) {
            // Any exception, including one from a repository, becomes an error response carrying
            // only its message, which may be null.
            return  ApplicationResponse.error(e.getMessage());
        }
    }
}
