/*
 * Records audit entries and answers audit queries. The create, update, delete, restore and bulk
 * helpers each build a description and pass it to logAction. logAction reads the current user and
 * request context, serializes the old and new values with sensitive keys masked, derives the
 * changed fields, builds an AuditLog and hands it to AsyncAuditPersister along with the user's
 * tenant. The read methods query AuditRepository and attach a school name from
 * SchoolRegistrationRepository, using "School #id" when no registration is found.
 */
package com.solledex.NambaSchool.audit.service;

import com.solledex.NambaSchool.audit.context.AuditContextHolder;
import com.solledex.NambaSchool.audit.context.AuditContextService;
import com.solledex.NambaSchool.audit.diff.AuditDiffService;
import com.solledex.NambaSchool.audit.dto.AuditLogDto;
import com.solledex.NambaSchool.audit.dto.AuditReportSummaryDto;
import com.solledex.NambaSchool.audit.dto.SchoolWiseActivityReportDto;
import com.solledex.NambaSchool.audit.entity.AuditLog;
import com.solledex.NambaSchool.audit.enums.AuditAction;
import com.solledex.NambaSchool.audit.enums.AuditStatus;
import com.solledex.NambaSchool.audit.mapper.AuditMapper;
import com.solledex.NambaSchool.audit.repository.AuditRepository;
import com.solledex.NambaSchool.audit.serializer.AuditObjectSerializer;
import com.solledex.NambaSchool.schoolregistration.SchoolRegistrationRepository;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
@Slf4j
public class AuditServiceImpl implements AuditService {

    private final AuditRepository auditRepository;
    private final SchoolRegistrationRepository schoolRegistrationRepository;
    private final AuditMapper auditMapper;
    private final AuditObjectSerializer serializer;
    /**
     * Used by logUpdate to decide whether to log at all, and again by logAction to fill
     * changedFields whenever both values are present.
     */
    private final AuditDiffService diffService;
    private final AuditContextService contextService;
    private final AsyncAuditPersister asyncAuditPersister;

    @Override
    public void logCreate(String module, String entityType, Long entityId, String entityName, Object newValue) {
        // The entityType argument only shapes this text; the stored entityType column is taken
        // from the value's runtime class inside logAction.
        String description = String.format("Created %s: '%s'", entityType, entityName);
        logAction(module, AuditAction.CREATE, null, entityId, description, null, newValue, AuditStatus.SUCCESS, null);
    }

    @Override
    public void logUpdate(String module, String entityType, Long entityId, String entityName, Object oldValue, Object newValue) {
        // Calculate field-level diff to save only if something actually changed
        Map<String, Map<String, Object>> diff = diffService.compare(oldValue, newValue);
        
        // An empty diff means nothing is logged, so an update that changes nothing leaves no audit
        // trail.
        if (diff.isEmpty()) {
            // No changes detected, we can skip creating an empty update audit log
            log.info("ℹ️ Skipping update audit log since no fields actually changed.");
            return;
        }

        // Changed field names come from the diff's keys, e.g. "Updated Student: 'Asha'. Changed
        // fields: name, phone".
        String description = String.format("Updated %s: '%s'. Changed fields: %s", entityType, entityName, String.join(", ", diff.keySet()));
        logAction(module, AuditAction.UPDATE, null, entityId, description, oldValue, newValue, AuditStatus.SUCCESS, null);
    }

    @Override
    public void logDelete(String module, String entityType, Long entityId, String entityName, Object oldValue) {
        String description = String.format("Deleted %s: '%s'", entityType, entityName);
        logAction(module, AuditAction.DELETE, null, entityId, description, oldValue, null, AuditStatus.SUCCESS, null);
    }

    @Override
    public void logRestore(String module, String entityType, Long entityId, String entityName) {
        String description = String.format("Restored %s: '%s'", entityType, entityName);
        // With both values null, logAction stores null for entityType, oldValues, newValues and
        // changedFields, so only the description identifies the entity.
        logAction(module, AuditAction.RESTORE, null, entityId, description, null, null, AuditStatus.SUCCESS, null);
    }

    @Override
    public void logAction(String module, AuditAction action, String subModule, Long entityId, String description,
                          Object oldValue, Object newValue, AuditStatus status, String failureReason) {
        // Any failure while building the entry, including a null user from the context service, is
        // logged and swallowed, so auditing never makes the caller's operation fail.
        try {
            // 1. Gather user & request context
            AuditContextService.UserInfo user = contextService.getCurrentUser();
            // The request context may be absent, for example outside a web request; every
            // request-derived column then falls back to null.
            AuditContextHolder.RequestContext req = AuditContextHolder.get();

            // 2. Serialization of objects
            String oldValStr = oldValue != null ? serializer.serialize(oldValue) : null;
            String newValStr = newValue != null ? serializer.serialize(newValue) : null;
            
            // Generate changed fields JSON representation if both oldValue and newValue are present
            String changedFieldsStr = null;
            // Creates and deletes pass only one value, so changedFields stays null for them.
            if (oldValue != null && newValue != null) {
                Map<String, Map<String, Object>> diff = diffService.compare(oldValue, newValue);
                changedFieldsStr = serializer.serialize(diff);
            }

            // 3. Build AuditLog entity
            AuditLog auditLog = AuditLog.builder()
                    .tenantId(user.tenantId)
                    .schoolId(user.schoolId)
                    .userId(user.userId)
                    .userName(user.username)
                    .userRole(user.role)
                    .module(module)
                    .subModule(subModule)
                    .action(action)
                    .entityType(newValue != null ? newValue.getClass().getSimpleName() : (oldValue != null ? oldValue.getClass().getSimpleName() : null))
                    .entityId(entityId)
                    .entityName(description) // No separate entity name is available here, so the description is stored
                    .description(description)
                    .oldValues(oldValStr)
                    .newValues(newValStr)
                    .changedFields(changedFieldsStr)
                    .requestMethod(req != null ? req.getRequestMethod() : null)
                    .requestUri(req != null ? req.getRequestUri() : null)
                    .ipAddress(req != null ? req.getIpAddress() : null)
                    .userAgent(req != null ? req.getUserAgent() : null)
                    .status(status)
                    .failureReason(failureReason)
                    .correlationId(req != null ? req.getCorrelationId() : null)
                    .build();

            // 4. Asynchronously persist log entity to ensure request doesn't block
            asyncAuditPersister.saveAsync(auditLog, user.tenantId);

        } catch (Exception e) {
            // Only errors thrown while building or handing off the entry reach this log; save
            // errors are handled inside AsyncAuditPersister.
            log.error("❌ Failed to construct audit log: ", e);
        }
    }

    @Override
    public void logBulk(String module, AuditAction action, int totalRecords, int successRecords, int failedRecords, String details) {
        // The action is formatted through its toString, e.g. CREATE with 10, 8 and 2 gives "Bulk
        // operation CREATE. Total: 10, Success: 8, Failed: 2".
        String description = String.format("Bulk operation %s. Total: %d, Success: %d, Failed: %d", 
                                            action, totalRecords, successRecords, failedRecords);
        // details is passed as the new value, so it is stored as a serialized JSON string and
        // entityType becomes String; the status is SUCCESS even when failedRecords is above zero.
        logAction(module, action, "BULK", null, description, null, details, AuditStatus.SUCCESS, null);
    }

    @Override
    public Page<AuditLogDto> getAuditLogs(Long schoolId, String module, AuditAction action, AuditStatus status,
                                          LocalDateTime startDate, LocalDateTime endDate, String keyword, Pageable pageable) {
        // Filtering, keyword search and paging are handled by the repository query; this method
        // only maps the resulting page.
        Page<AuditLog> entityPage = auditRepository.findAllWithFilters(
                schoolId, module, action, status, startDate, endDate, keyword, pageable);
        
        // Resolve SchoolNames for entities using simple mapping based caching
        Map<Long, String> schoolNameCache = new java.util.HashMap<>();
        
        // The cache lives for this one call, so each distinct school on the page is looked up
        // once, e.g. twenty rows from two schools need two lookups.
        return entityPage.map(entity -> {
            String schoolName = "Unknown School";
            if (entity.getSchoolId() != null) {
                schoolName = schoolNameCache.computeIfAbsent(entity.getSchoolId(), id -> 
                        schoolRegistrationRepository.findById(id)
                                .map(com.solledex.NambaSchool.schoolregistration.SchoolRegistration::getSchoolName)
                                .orElse("School #" + id)
                );
            }
            return auditMapper.toDto(entity, schoolName);
        });
    }

    @Override
    public AuditLogDto getAuditLogById(Long id, Long schoolId) {
        // A missing ID raises a plain RuntimeException rather than returning null.
        AuditLog entity = auditRepository.findById(id)
                .orElseThrow(() -> new RuntimeException("Audit log not found with ID: " + id));

        // Security check: If schoolId is supplied, verify ownership
        if (schoolId != null && !schoolId.equals(entity.getSchoolId())) {
            // When a schoolId is given, a log with no schoolId is also rejected, because equals
            // against null is false.
            throw new SecurityException("Unauthorized access to audit log belonging to another school.");
        }

        String schoolName = "Unknown School";
        if (entity.getSchoolId() != null) {
            schoolName = schoolRegistrationRepository.findById(entity.getSchoolId())
                    .map(com.solledex.NambaSchool.schoolregistration.SchoolRegistration::getSchoolName)
                    .orElse("School #" + entity.getSchoolId());
        }

        return auditMapper.toDto(entity, schoolName);
    }

    @Override
    public List<SchoolWiseActivityReportDto> getSchoolWiseActivityReport() {
        List<Map<String, Object>> counts = auditRepository.countActivitiesSchoolWise();
        
        // Each row triggers its own registration lookup, with no cache, so the cost grows with the
        // number of schools returned.
        return counts.stream().map(row -> {
            // Keys must match the query's aliases exactly; a missing or null value here fails with
            // a NullPointerException during unboxing. Casting to Number accepts whichever numeric
            // type the query returns.
            Long schoolId = ((Number) row.get("schoolId")).longValue();
            Long activityCount = ((Number) row.get("activityCount")).longValue();
            
            String schoolName = schoolRegistrationRepository.findById(schoolId)
                    .map(com.solledex.NambaSchool.schoolregistration.SchoolRegistration::getSchoolName)
                    .orElse("School #" + schoolId);
            
            return SchoolWiseActivityReportDto.builder()
                    .schoolId(schoolId)
                    .schoolName(schoolName)
                    .totalActivities(activityCount)
                    .build();
        }).collect(Collectors.toList());
    }

    @Override
    public AuditReportSummaryDto getSchoolAuditReportSummary(Long schoolId, LocalDateTime startDate, LocalDateTime endDate) {
        // The name is resolved first, and a school with no registration still gets a report under
        // its fallback name.
        String schoolName = schoolRegistrationRepository.findById(schoolId)
                .map(com.solledex.NambaSchool.schoolregistration.SchoolRegistration::getSchoolName)
                .orElse("School #" + schoolId);

        long totalActivities = auditRepository.countTotalActivitiesBySchool(schoolId, startDate, endDate);
        
        List<Map<String, Object>> actions = auditRepository.countActionsBySchool(schoolId, startDate, endDate);
        Map<String, Long> actionCounts = new java.util.HashMap<>();
        for (Map<String, Object> row : actions) {
            // String.valueOf turns a null action into the key "null"; if two rows carry the same
            // action, the later count replaces the earlier one.
            String action = String.valueOf(row.get("action"));
            Long count = ((Number) row.get("actionCount")).longValue();
            actionCounts.put(action, count);
        }

        // totalActivities comes from a separate count query, so it can differ from the sum of
        // actionCounts if the two queries count differently.
        return AuditReportSummaryDto.builder()
                .schoolName(schoolName)
                .totalActivities(totalActivities)
                .actionCounts(actionCounts)
                .build();
    }
}
