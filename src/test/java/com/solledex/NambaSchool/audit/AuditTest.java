/*
 * Checks that mutating calls leave rows in the audit_log table of the calling school's own
 * database, polling because those rows are written asynchronously. The test tags its calls with a
 * unique marker and then reads the audit rows whose recorded new values contain that marker or the
 * created record's id.
 */
package com.solledex.NambaSchool.audit;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solledex.NambaSchool.SchoolTestBase;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** Every POST, PUT and DELETE of a controller leaves an audit row in the caller's database. */
class AuditTest extends SchoolTestBase {

    /** The audit rows (module, action, status) whose module and recorded payload match, waiting for the asynchronous writes. */
    private List<Map<String, Object>> auditRows(String db, String moduleLike, String payloadLike, int expected) throws InterruptedException {
        // Polls every 200 ms up to 50 times (about 10 seconds) until at least the expected number
        // of rows appear. It returns whatever it read last, so a shortfall shows up in the
        // caller's assertion.
        List<Map<String, Object>> rows = List.of();
        for (int i = 0; i < 50 && rows.size() < expected; i++) {
            Thread.sleep(200);
            // The database name is spliced in with backticks because an identifier cannot be a
            // bound parameter; module and payload are bound as LIKE patterns.
            rows = jdbc.queryForList("SELECT module, action, status FROM `" + db + "`.audit_log WHERE module LIKE ? AND new_values LIKE ? ORDER BY id",
                    moduleLike, payloadLike);
        }
        return rows;
    }

    @Test
    void postPutAndDeleteAreAuditedInTheSchoolsDatabase() throws Exception {
        School school = school();
        String marker = "audit" + unique();
        // The create reply's data is the new record's id, used for the delete and for the last
        // lookup.
        long id = call("POST", "/api/databaselist/create", school.token(), Map.of("dbName", marker, "status", false)).ok().data().asLong();
        call("PUT", "/api/school/sign/checkemail?email=" + marker + "@audit.test", school.token(), null).ok();
        call("DELETE", "/api/databaselist/delete?id=" + id, school.token(), null).ok();

        // The check-email PUT is audited as well, and its payload carries the marker inside the
        // e-mail address; the DELETE is looked up separately by the record's id.
        assertEquals(List.of(
                Map.of("module", "DATABASELIST", "action", "CREATE", "status", "SUCCESS"),
                Map.of("module", "LOGINANDREGISTRATION", "action", "UPDATE", "status", "SUCCESS")),
                auditRows(school.dbName(), "%", "%" + marker + "%", 2));
        assertEquals(Map.of("module", "DATABASELIST", "action", "DELETE", "status", "SUCCESS"),
                auditRows(school.dbName(), "DATABASELIST", String.valueOf(id), 1).get(0));
    }
}
