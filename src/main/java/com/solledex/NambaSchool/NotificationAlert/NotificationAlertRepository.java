/*
 * Stores NotificationAlert entities by Long id, using the standard JPA operations.
 */
package com.solledex.NambaSchool.NotificationAlert;

import org.springframework.data.jpa.repository.JpaRepository;

public interface NotificationAlertRepository
        extends JpaRepository<NotificationAlert, Long> {
}
