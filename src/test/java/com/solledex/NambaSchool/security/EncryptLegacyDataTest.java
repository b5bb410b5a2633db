/*
 * Writes teacher and student rows straight through jdbc, so the sensitive columns hold plain text
 * as old rows would. The test then calls the legacy-encryption endpoint with the school's token
 * and reads the columns back. Each value must now differ from the plain text and must decrypt to
 * it through CryptoConverter.
 */
package com.solledex.NambaSchool.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.solledex.NambaSchool.SchoolTestBase;

import org.junit.jupiter.api.Test;

/** Rows written before encryption (plain text in the encrypted columns) are rewritten through the converters. */
class EncryptLegacyDataTest extends SchoolTestBase {

    @Test
    void plainTextRowsOfStudentsAndTeachersEndUpEncrypted() {
        School school = school();
        // The database name is quoted in backticks, since it is pasted into the SQL rather than
        // bound.
        String db = "`" + school.dbName() + "`";
        String employeeId = "LEG" + unique();
        // One unique value serves as both the teacher's employee id and the student's admission
        // number, so that each row can be found again.
        jdbc.update("INSERT INTO " + db + ".teacher_model (first_name, employee_id, account_number, emergency_contact_number, "
                + "status, is_deleted) VALUES ('Legacy', ?, '123456789012', '9876543210', 1, 0)", employeeId);
        jdbc.update("INSERT INTO " + db + ".student (first_name, admission_number, father_mobile) VALUES ('Legacy', ?, '9876501234')",
                employeeId);

        JsonNode summary = call("POST", "/api/security/encrypt-legacy-data", school.token(), null).ok().data();
        // At least one, not exactly one: the summary counts every plain row the migration rewrote
        // in this school's database, not only the two inserted here.
        assertTrue(summary.path("migratedTeachers").asInt() >= 1 && summary.path("migratedStudents").asInt() >= 1, summary.toString());

        CryptoConverter crypto = new CryptoConverter();
        String account = jdbc.queryForObject("SELECT account_number FROM " + db + ".teacher_model WHERE employee_id = ?",
                String.class, employeeId);
        assertNotEquals("123456789012", account);
        // The stored value must both differ from the plain text and decrypt back to it, which
        // rules out a value that was scrambled but cannot be read.
        assertEquals("123456789012", crypto.convertToEntityAttribute(account));
        String fatherMobile = jdbc.queryForObject("SELECT father_mobile FROM " + db + ".student WHERE admission_number = ?",
                String.class, employeeId);
        assertNotEquals("9876501234", fatherMobile);
        assertEquals("9876501234", crypto.convertToEntityAttribute(fatherMobile));
    }
}
