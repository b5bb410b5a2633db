/*
 * Checks that an approved school gets a database of its own, that its owner is the first user in
 * it, and that the school's token resolves to that database.
 */
package com.solledex.NambaSchool.schoolregistration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solledex.NambaSchool.SchoolTestBase;

import org.junit.jupiter.api.Test;

/** Sign-up, registration, approval (the school's database made through the cPanel stand-in) and login into it. */
class SchoolSignUpTest extends SchoolTestBase {

    @Test
    void approvedSchoolGetsItsDatabaseAndItsOwnerLogsIntoIt() {
        School school = school();
        Integer tables = jdbc.queryForObject(
                "SELECT COUNT(*) FROM information_schema.tables WHERE table_schema = ?", Integer.class, school.dbName());
        // More than 50 tables is taken as proof that the full schema was built, not just a few
        // tables.
        assertTrue(tables > 50, "the school's tables were built: " + tables);
        // The user with the lowest id in the school's database must be the owner, matched by
        // email.
        assertEquals(school.email(), jdbc.queryForObject(
                "SELECT email FROM `" + school.dbName() + "`._users WHERE id = (SELECT MIN(id) FROM `" + school.dbName() + "`._users)",
                String.class));
        // The school's own token must report the school's database in the user details.
        Answer details = call("POST", "/api/school/sign/getuserdetails", school.token(), null).ok();
        assertEquals(school.dbName(), details.data().path("dbName").asText());
    }
}
