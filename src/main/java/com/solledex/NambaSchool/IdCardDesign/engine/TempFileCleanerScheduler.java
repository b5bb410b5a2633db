/*
 * Runs hourly over every tenant database name, pointing the tenant context at each in turn. For
 * each export task whose expiry time has passed, it deletes the file on disk and saves the task as
 * EXPIRED with no path. The tenant context is cleared before the loop and after each tenant.
 */
package com.solledex.NambaSchool.IdCardDesign.engine;

import com.solledex.NambaSchool.DB.TenantContext;
import com.solledex.NambaSchool.IdCardDesign.IdCardExportTask;
import com.solledex.NambaSchool.IdCardDesign.IdCardExportTaskRepository;
import com.solledex.NambaSchool.user.UserRepository;

import java.io.File;
import java.time.LocalDateTime;
import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
public class TempFileCleanerScheduler {

    private final IdCardExportTaskRepository exportTaskRepository;
    private final UserRepository userRepository;

    /**
     * Deletes files of export tasks past their expiry time and clears the corresponding database paths.
     */
    @Scheduled(cron = "0 0 * * * *") // every hour
    public void cleanupExpiredExportFiles() {
        // Export tasks live in each school's database, so the clean-up runs once per tenant.
        TenantContext.clear();
        for (String tenant : userRepository.findAllTenantDbNames()) {
            try {
                TenantContext.setCurrentTenant(tenant);
                LocalDateTime now = LocalDateTime.now();
                // The query selects by expiry time alone, so tasks expired on earlier runs are
                // included again on later runs.
                List<IdCardExportTask> expiredTasks = exportTaskRepository.findByExpiresAtBefore(now);
            
                for (IdCardExportTask task : expiredTasks) {
                    if (task.getFilePath() != null && !task.getFilePath().trim().isEmpty()) {
                        File file = new File(task.getFilePath());
                        // A file already gone is skipped, and the task is still marked expired.
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                    // Mark the task expired and clear its path
                    task.setStatus("EXPIRED");
                    task.setFilePath(null);
                    exportTaskRepository.save(task);
                }
            } catch (Exception e) {
                // An error ends this tenant's pass but not the loop over the remaining tenants.
                System.err.println("Error cleaning expired export files for tenant " + tenant + ": " + e.getMessage());
            } finally {
                // Clearing in finally keeps one tenant's context from carrying into the next
                // iteration or later work on this thread.
                TenantContext.clear();
            }
        }
    }
}
