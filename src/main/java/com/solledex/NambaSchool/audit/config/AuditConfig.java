/*
 * Spring configuration that enables async execution and scheduling and exposes two audit settings
 * through Lombok getters: enabled, default true, and retentionDays, default 365.
 */
package com.solledex.NambaSchool.audit.config;

import lombok.Data;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.annotation.EnableScheduling;

@Configuration
@Data
@EnableAsync
@EnableScheduling
public class AuditConfig {

    @Value("${audit.enabled:true}")
    private boolean enabled;

    @Value("${audit.retention.days:365}")
    private int retentionDays;

}
