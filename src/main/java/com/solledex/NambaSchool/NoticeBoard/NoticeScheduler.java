package com.solledex.NambaSchool.NoticeBoard;

import java.time.LocalDate;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
public class NoticeScheduler {

    @Autowired
    private NoticeRepository noticeRepository;

    /**
     * Spring cron fields are second, minute, hour and so on, so this fires at 00:00:00 daily in
     * the server's default time zone.
     */
    @Scheduled(cron = "0 0 0 * * ?") // Runs daily at midnight server time
    @Transactional
    public void deactivateExpiredNotices() {
        // Uses the system default zone, the same zone as the cron trigger, so the expiry cutoff is
        // the date that has just begun.
        LocalDate today = LocalDate.now();
        int updatedCount = noticeRepository.deactivateExpiredNotices(today);
        System.out.println("Deactivated " + updatedCount + " expired notices at midnight " + today);
    }
}
