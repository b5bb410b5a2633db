/*
 * Keeps per-thread request details for audit logging in a ThreadLocal. set stores them, get
 * returns them or null when nothing was set on the current thread, and clear removes them.
 */
package com.solledex.NambaSchool.audit.context;

import lombok.Builder;
import lombok.Data;

public class AuditContextHolder {

    private static final ThreadLocal<RequestContext> context = new ThreadLocal<>();

    @Data
    @Builder
    public static class RequestContext {
        private String ipAddress;
        private String requestMethod;
        private String requestUri;
        private String userAgent;
        private String correlationId;

    }

    public static void set(RequestContext requestContext) {
        context.set(requestContext);
    }

    public static RequestContext get() {
        return context.get();
    }

    public static void clear() {
        // Clear is needed when a request ends, since a pooled thread would otherwise carry one
        // request's context into the next.
        context.remove();
    }

}
