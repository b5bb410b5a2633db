/*
 * Checks start-up: the main schema holds its core tables, the start-up runner prints its two
 * report lines, and the audit purge is registered as a daily cron task that removes old rows in
 * the school's schema. A last test checks that the API docs and the Swagger UI are served without
 * a token. Output capture is what lets the runner's console lines be asserted.
 */
package com.solledex.NambaSchool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solledex.NambaSchool.audit.scheduler.AuditRetentionScheduler;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.scheduling.config.CronTask;
import org.springframework.scheduling.config.ScheduledTaskHolder;

/** Start-up (the main database, the runner's report, the audit purge and its schedule) and the API docs. */
@ExtendWith(OutputCaptureExtension.class)
class NambaSchoolApplicationTest extends SchoolTestBase {

    /**
     * Every scheduled task holder in the context is injected, so the cron task is found whichever
     * holder registered it.
     */
    @Autowired
    private List<ScheduledTaskHolder> scheduledTaskHolders;

    @Autowired
    private QueryDbRunner queryDbRunner;

    @Autowired
    private AuditRetentionScheduler auditRetentionScheduler;

    @Test
    void startUpBuildsTheMainDatabaseReportsAndSchedulesTheAuditPurge(CapturedOutput output) throws Exception {
        List<String> tables = jdbc.queryForList(
                "SELECT table_name FROM information_schema.tables WHERE table_schema = 'yaarky_super_admin'", String.class);
        assertTrue(tables.containsAll(List.of("_users", "user_account", "school_registration", "audit_log", "user_device",
                "otp_data", "database_list")), () -> "main tables: " + tables);

        // The runner is called again directly, so that its lines appear in this test's captured
        // output.
        queryDbRunner.run();
        assertTrue(output.getOut().contains("Active connection user devices: "), output::getOut);
        assertTrue(output.getOut().contains("Number of active Firebase apps: "), output::getOut);

        // The tasks of all holders are flattened, and one must be a CronTask with expression "0 0
        // 0 * * ?" (second 0, minute 0, hour 0, every day) whose runnable's text names the purge
        // method.
        assertTrue(scheduledTaskHolders.stream().flatMap(holder -> holder.getScheduledTasks().stream())
                .map(task -> task.getTask())
                .anyMatch(task -> task instanceof CronTask cron && "0 0 0 * * ?".equals(cron.getExpression())
                        && cron.getRunnable().toString().contains("AuditRetentionScheduler.cleanupExpiredAuditLogs")),
                "the audit retention purge is scheduled daily at midnight");
    }

    @Test
    void auditPurgeDeletesOldRowsInTheSchoolsDatabase() {
        String table = "`" + school().dbName() + "`.audit_log", old = "old" + unique();
        // A row dated 400 days back is inserted; after one manual purge run no row with that
        // unique description may remain.
        jdbc.update("INSERT INTO " + table + " (description, created_at) VALUES (?, NOW() - INTERVAL 400 DAY)", old);
        auditRetentionScheduler.cleanupExpiredAuditLogs();
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM " + table + " WHERE description = ?", Integer.class, old));
    }

    @Test
    void apiDocsAndSwaggerUiAreServedWithoutToken() {
        Answer docs = call("GET", "/v3/api-docs", null, null);
        assertEquals(200, docs.status());
        assertTrue(docs.body().path("paths").has("/api/school/sign/authenticate"), () -> docs.body().toString());

        // The UI page must answer 302 with a Location ending in /swagger-ui/index.html. That page
        // is then fetched and must contain "swagger-ui".
        var ui = download("/swagger-ui.html", null);
        assertEquals(302, ui.statusCode());
        String location = ui.headers().firstValue("Location").orElse("");
        assertTrue(location.endsWith("/swagger-ui/index.html"), location);
        var page = download("/swagger-ui/index.html", null);
        assertEquals(200, page.statusCode());
        assertTrue(new String(page.body()).contains("swagger-ui"));
    }
}
