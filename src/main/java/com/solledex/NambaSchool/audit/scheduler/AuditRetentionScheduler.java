package com.solledex.NambaSchool.audit.scheduler;

import com.solledex.NambaSchool.audit.config.AuditConfig;
import com.solledex.NambaSchool.audit.repository.AuditRepository;

import java.time.LocalDateTime;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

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

    /**
     * Scheduled purge job. Runs daily at midnight (00:00:00) to delete audit logs
     * older than the configured retention days.
     */
    @Scheduled(cron = "0 0 0 * * ?")
    @Transactional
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

        // Failures are logged but not rethrown, so the next daily run still happens.
        try {
            auditRepository.deleteByCreatedAtBefore(expiryDate);
            log.info("✅ Audit log cleanup completed successfully.");
        } catch (Exception e) {
            log.error("❌ Failed to cleanup expired audit logs: ", e);
        }
    }
}
