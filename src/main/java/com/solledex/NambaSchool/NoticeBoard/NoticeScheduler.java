/*
 * Once a day, deactivates the notices whose end date has passed, in every school database. It
 * reads the tenant database names through UserRepository with no tenant set. Then, for each name,
 * it sets TenantContext, runs NoticeRepository's bulk update and clears the context again.
 */
package com.solledex.NambaSchool.NoticeBoard;

import com.solledex.NambaSchool.DB.TenantContext;
import com.solledex.NambaSchool.user.UserRepository;

import java.time.LocalDate;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class NoticeScheduler {

    @Autowired
    private NoticeRepository noticeRepository;

    @Autowired
    private UserRepository userRepository;

    @Scheduled(cron = "0 0 0 * * ?") // Runs daily at midnight server time
    public void deactivateExpiredNotices() {
        // Taken once before the loop, so every tenant is compared against the same date even if
        // the run crosses midnight.
        LocalDate today = LocalDate.now();
        // Runs once per school database: the tenant is set before the repository's own
        // transaction takes its connection, and cleared after each school.
        List<String> tenants;
        try {
            TenantContext.clear();
            tenants = userRepository.findAllTenantDbNames();
        } catch (Exception e) {
            System.err.println("Failed to query tenant databases from main DB: " + e.getMessage());
            return;
        }
        // A failure in one tenant is logged, and the loop moves on to the next school.
        for (String tenant : tenants) {
            try {
                TenantContext.setCurrentTenant(tenant);
                int updatedCount = noticeRepository.deactivateExpiredNotices(today);
                System.out.println("Deactivated " + updatedCount + " expired notices at midnight " + today + " in " + tenant);
            } catch (Exception e) {
                System.err.println("Failed to deactivate expired notices for tenant: " + tenant);
                e.printStackTrace();
            } finally {
                TenantContext.clear();
            }
        }
    }
}
