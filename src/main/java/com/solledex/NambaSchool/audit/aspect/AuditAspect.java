/*
 * Writes audit entries around controller and service calls through two Spring AOP advices. audit
 * wraps methods that carry Auditable. It logs a SUCCESS entry after the call returns, or a FAILED
 * entry with the exception message before rethrowing. auditRestControllerMethods wraps methods in
 * the application's packages that are mapped with POST, PUT, DELETE or PATCH. It derives the
 * module and action from the class and method, picks the first argument that looks like a payload,
 * and logs it as the new value. It passes Auditable methods straight through, so the first advice
 * is the one that logs them.
 */
package com.solledex.NambaSchool.audit.aspect;

import com.solledex.NambaSchool.audit.annotation.Auditable;
import com.solledex.NambaSchool.audit.enums.AuditAction;
import com.solledex.NambaSchool.audit.enums.AuditStatus;
import com.solledex.NambaSchool.audit.service.AuditService;

import java.lang.reflect.Method;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.MethodSignature;
import org.springframework.stereotype.Component;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;

@Aspect
@Component
public class AuditAspect {

    private final AuditService auditService;

    public AuditAspect(AuditService auditService) {
        this.auditService = auditService;
    }

    /**
     * Binds the method's own Auditable instance to the auditable parameter, so module, action and
     * subModule come from that method's annotation values.
     */
    @Around("@annotation(auditable)")
    public Object audit(ProceedingJoinPoint joinPoint, Auditable auditable) throws Throwable {
        try {
            // The call runs first so the entry reflects its outcome; recordId, old value and new
            // value are not known at this level and are passed as null.
            Object result = joinPoint.proceed();

            String description = String.format("Executed action %s on module %s", auditable.action(),
                    auditable.module());

            auditService.logAction(
                    auditable.module(),
                    auditable.action(),
                    auditable.subModule().isEmpty() ? null : auditable.subModule(),
                    null, // recordId
                    description,
                    null, // oldValue
                    null, // newValue
                    AuditStatus.SUCCESS,
                    null);

            return result;
        } catch (Throwable throwable) {
            // Catches any Throwable, including errors, logs it as FAILED with its message, and
            // rethrows the same object so callers see the original exception.
            String description = String.format("Failed action %s on module %s", auditable.action(),
                    auditable.module());

            auditService.logAction(
                    auditable.module(),
                    auditable.action(),
                    auditable.subModule().isEmpty() ? null : auditable.subModule(),
                    null, // recordId
                    description,
                    null, // oldValue
                    null, // newValue
                    AuditStatus.FAILED,
                    throwable.getMessage());

            throw throwable;
        }
    }

    /**
     * Matches only methods annotated with one of the four write mappings, so GET handlers produce
     * no automatic entries.
     */
    @Around("within(com.solledex.NambaSchool..*) && (" +
            "@annotation(org.springframework.web.bind.annotation.PostMapping) || " +
            "@annotation(org.springframework.web.bind.annotation.PutMapping) || " +
            "@annotation(org.springframework.web.bind.annotation.DeleteMapping) || " +
            "@annotation(org.springframework.web.bind.annotation.PatchMapping))")
    public Object auditRestControllerMethods(ProceedingJoinPoint joinPoint) throws Throwable {
        MethodSignature signature = (MethodSignature) joinPoint.getSignature();
        java.lang.reflect.Method method = signature.getMethod();

        // Skip if already audited or is an Audit controller
        if (method.isAnnotationPresent(Auditable.class) ||
                joinPoint.getTarget().getClass().getName().contains("AuditController") ||
                joinPoint.getTarget().getClass().getName().contains("SuperAdminAuditController")) {
            // Methods with Auditable are already logged by audit, and classes whose name contains
            // AuditController are passed through so the audit endpoints do not log themselves.
            return joinPoint.proceed();
        }

        // Determine module from class name
        String className = joinPoint.getTarget().getClass().getSimpleName();
        // Example: StudentController becomes STUDENT and FeeServiceImpl becomes FEE; a name with
        // neither suffix is only uppercased.
        String module = className.replace("Controller", "").replace("ServiceImpl", "").toUpperCase();

        // Determine action from method name or HTTP method type
        String methodName = method.getName().toLowerCase();
        // Stays OTHER only when none of the four mapping checks below matches the method.
        com.solledex.NambaSchool.audit.enums.AuditAction action = com.solledex.NambaSchool.audit.enums.AuditAction.OTHER;

        if (method.isAnnotationPresent(org.springframework.web.bind.annotation.PostMapping.class)) {
            // A POST whose lowercase name contains update or edit, such as editStudent, counts as
            // UPDATE; any other POST, such as addStudent, counts as CREATE.
            action = (methodName.contains("update") || methodName.contains("edit"))
                    ? com.solledex.NambaSchool.audit.enums.AuditAction.UPDATE
                    : com.solledex.NambaSchool.audit.enums.AuditAction.CREATE;
        } else if (method.isAnnotationPresent(org.springframework.web.bind.annotation.PutMapping.class)) {
            action = com.solledex.NambaSchool.audit.enums.AuditAction.UPDATE;
        } else if (method.isAnnotationPresent(org.springframework.web.bind.annotation.DeleteMapping.class)) {
            action = com.solledex.NambaSchool.audit.enums.AuditAction.DELETE;
        } else if (method.isAnnotationPresent(org.springframework.web.bind.annotation.PatchMapping.class)) {
            // PATCH endpoints are logged as status changes.
            action = com.solledex.NambaSchool.audit.enums.AuditAction.STATUS_CHANGE;
        }

        // Try to find the payload DTO from arguments
        Object payload = null;
        Object[] args = joinPoint.getArgs();
        if (args != null && args.length > 0) {
            for (Object arg : args) {
                if (arg != null) {
                    // The exclusions are substring checks on the runtime class name, so any class
                    // whose name merely contains one of these words is also skipped.
                    String typeName = arg.getClass().getName();
                    // Exclude request, security and upload types, bearer tokens and long strings
                    if (!typeName.contains("HttpServlet") &&
                            !typeName.contains("MultipartFile") &&
                            !typeName.contains("BindingResult") &&
                            !typeName.contains("Principal") &&
                            !typeName.contains("Authentication") &&
                            !typeName.contains("SecurityContext") &&
                            !(arg instanceof String && (((String) arg).startsWith("Bearer ")
                                    || ((String) arg).length() > 200))) {
                        // Strings that start with "Bearer " or are over 200 characters are
                        // skipped, so a string of exactly 200 characters can still become the
                        // payload. Only the first accepted argument is kept, and payload stays
                        // null when every argument is null or excluded.
                        payload = arg;
                        break;
                    }
                }
            }
        }

        try {
            Object result = joinPoint.proceed();

            String description = String.format("API Triggered: %s.%s", className, method.getName());

            // The fixed sub-module API_AUTO_LOG sets these automatic entries apart from Auditable
            // ones; the captured payload goes in the newValue slot with no old value.
            auditService.logAction(
                    module,
                    action,
                    "API_AUTO_LOG",
                    null,
                    description,
                    null,
                    payload,
                    com.solledex.NambaSchool.audit.enums.AuditStatus.SUCCESS,
                    null);

            return result;
        } catch (Throwable throwable) {
            String description = String.format("API Failed: %s.%s", className, method.getName());

            // A failure is logged with the same module, action and payload, marked FAILED with the
            // exception message, and then rethrown unchanged.
            auditService.logAction(
                    module,
                    action,
                    "API_AUTO_LOG",
                    null,
                    description,
                    null,
                    payload,
                    com.solledex.NambaSchool.audit.enums.AuditStatus.FAILED,
                    throwable.getMessage());

            throw throwable;
        }
    }
}
