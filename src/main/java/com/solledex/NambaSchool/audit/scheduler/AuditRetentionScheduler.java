package com.solledex.NambaSchool.audit.scheduler;

import com.solledex.NambaSchool.DB.TenantContext;
import com.solledex.NambaSchool.audit.config.AuditConfig;
import com.solledex.NambaSchool.audit.repository.AuditRepository;
import com.solledex.NambaSchool.user.UserRepository;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

/**
 * Daily purge of audit rows older than the configured retention. The cron's six fields start with
 * seconds, so it fires at 00:00:00 server time.
 */
@Component
@RequiredArgsConstructor
@Slf4j
public class AuditRetentionScheduler {

    private final AuditRepository auditRepository;
    private final AuditConfig auditConfig;
    private final UserRepository userRepository;

    /**
     * Scheduled purge job. Runs daily at midnight (00:00:00) to delete audit logs
     * older than the configured retention days.
     */
    @Scheduled(cron = "0 0 0 * * ?")
    public void cleanupExpiredAuditLogs() {
        if (!auditConfig.isEnabled()) {
            log.info("ℹ️ Audit logging scheduler is disabled.");
            return;
        }

        int retentionDays = auditConfig.getRetentionDays();
        // With 90 days, a midnight run deletes rows created before midnight 90 days earlier. A
        // value of 0 deletes everything older than now.
        LocalDateTime expiryDate = LocalDateTime.now().minusDays(retentionDays);
        
        log.info("🧹 Starting audit log cleanup for records older than {} days (before: {})", 
                retentionDays, expiryDate);

        // Runs in the main database, then once per school database: the tenant is set before the
        // repository's own transaction takes its connection, and cleared after each. Failures are
        // logged but not rethrown, so the next database and the next daily run still happen.
        TenantContext.clear();
        List<String> tenants = new ArrayList<>(List.of("yaarky_super_admin"));
        try {
            tenants.addAll(userRepository.findAllTenantDbNames());
        } catch (Exception e) {
            log.error("❌ Failed to list the school databases: ", e);
        }
        for (String tenant : tenants) {
            try {
                TenantContext.setCurrentTenant(tenant);
                auditRepository.deleteByCreatedAtBefore(expiryDate);
                log.info("✅ Audit log cleanup completed successfully in {}.", tenant);
            } catch (Exception e) {
                log.error("❌ Failed to cleanup expired audit logs in {}: ", tenant, e);
            } finally {
                TenantContext.clear();
            }
        }
    }
}
