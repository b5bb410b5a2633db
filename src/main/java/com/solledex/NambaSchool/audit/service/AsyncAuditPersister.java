package com.solledex.NambaSchool.audit.service;

import com.solledex.NambaSchool.DB.TenantContext;
import com.solledex.NambaSchool.audit.entity.AuditLog;
import com.solledex.NambaSchool.audit.repository.AuditRepository;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
@Slf4j
public class AsyncAuditPersister {

    private final AuditRepository auditRepository;

    /**
     * Asynchronously persists the audit log entry to the database.
     * Uses @Async to execute the save operation on a separate thread.
     *
     * @param auditLog the audit log entity to save
     * @param tenantId the tenant context identifier
     */
    @Async
    public void saveAsync(AuditLog auditLog, String tenantId) {
        // TenantContext here belongs to the worker thread, not the caller, which is why the tenant
        // is passed in explicitly.
        String originalTenant = TenantContext.getCurrentTenant();
        try {
            TenantContext.setCurrentTenant(tenantId);

            auditRepository.save(auditLog);

            log.info("✅ Audit log saved asynchronously for tenant: {} with action: {}",
                    tenantId, auditLog.getAction());
        } catch (Exception e) {
            log.error("❌ Failed to save audit log asynchronously: ", e);
        } finally {
            // Restore or clear so a pooled thread does not carry this tenant into its next task.
            // Save failures are only logged, since the caller has already returned.
            if (originalTenant != null) {
                TenantContext.setCurrentTenant(originalTenant);
            } else {
                TenantContext.clear();
            }
        }
    }
}
