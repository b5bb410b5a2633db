/*
 * Runtime method annotation that names the audit module, action and an optional sub-module, which
 * AuditAspect reads around each call of an annotated method.
 */
package com.solledex.NambaSchool.audit.annotation;

import com.solledex.NambaSchool.audit.enums.AuditAction;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Auditable {
    String module();

    AuditAction action();

    /**
     * The empty default is turned into null before it reaches the audit log.
     */
    String subModule() default "";
}
