/*
 * Turns trash-framework events into audit entries: Spring calls one handler when a record is
 * trashed or deleted and the other when it is restored. Each handler logs the event, builds a text
 * description from the event's module and record id, and passes both to AuditService.logAction
 * with a fixed DELETE or RESTORE action and SUCCESS status. The handlers share no state beyond the
 * injected service, so they can run in any order.
 */
package com.solledex.NambaSchool.audit.listener;

import com.solledex.NambaSchool.audit.enums.AuditAction;
import com.solledex.NambaSchool.audit.enums.AuditStatus;
import com.solledex.NambaSchool.audit.service.AuditService;
import com.solledex.NambaSchool.trash.event.RecordDeletedEvent;
import com.solledex.NambaSchool.trash.event.RecordRestoredEvent;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

@Component
@Slf4j
@RequiredArgsConstructor
public class TrashAuditListener {

    /**
     * Injected through the Lombok-generated constructor because the field is final.
     */
    private final AuditService auditService;

    @EventListener
    public void handleRecordDeleted(RecordDeletedEvent event) {
        log.info("🗑️ Received RecordDeletedEvent for module: {}, recordId: {}", event.getModule(), event.getRecordId());

        // Compose description
        String description = String.format("Trashed/Deleted record in module %s (ID: %d)", event.getModule(), event.getRecordId());

        // Log the action through AuditService
        auditService.logAction(
                event.getModule(),
                AuditAction.DELETE,
                "TRASH_FRAMEWORK",
                event.getRecordId(),
                description,
                null,
                null,
                AuditStatus.SUCCESS,
                null
        );
    }

    @EventListener
    public void handleRecordRestored(RecordRestoredEvent event) {
        log.info("🔄 Received RecordRestoredEvent for module: {}, recordId: {}", event.getModule(), event.getRecordId());

        // Mirrors the delete description, so audit readers can match a restore with its earlier
        // trash entry by module and id.
        String description = String.format("Restored record in module %s (ID: %d)", event.getModule(), event.getRecordId());

        auditService.logAction(
                event.getModule(),
                AuditAction.RESTORE,
                "TRASH_FRAMEWORK",
                event.getRecordId(),
                description,
                null,
                null,
                AuditStatus.SUCCESS,
                null
        );
    }
}
