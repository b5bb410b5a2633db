/*
 * Queries receiver rows per user, whose isSeen flag drives the unread counts.
 */
package com.solledex.NambaSchool.NotificationAlert;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface NotificationReceiverRepository
        extends JpaRepository<NotificationReceiver, Long> {

    /**
     * Derived query that counts this user's rows whose isSeen is false.
     */
    Long countByUserIdAndIsSeenFalse(Long userId);

    List<NotificationReceiver> findByUserIdOrderByIdDesc(Long userId);

    /**
     * Groups the user's unseen rows by their alert's type string, giving one DTO per type present.
     * For example, two unseen HOMEWORK rows and one PAYMENT row give two DTOs with counts 2 and 1,
     * and types with nothing unseen are absent.
     */
    @Query("""
                SELECT new
                com.solledex.NambaSchool.NotificationAlert.NotificationCountDTO(

                    r.notification.type,

                    COUNT(r)

                )

                FROM NotificationReceiver r

                WHERE r.userId = :userId

                AND r.isSeen = false

                GROUP BY r.notification.type
            """)
    List<NotificationCountDTO> getNotificationCounts(@Param("userId") Long userId);
}
