/*
 * JPA entity for the content_notification table holding a module name, heading, body text, a
 * position number and an active flag. Lombok generates accessors, constructors and a builder.
 */
package com.solledex.NambaSchool.AdminNotifications;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.hibernate.annotations.CreationTimestamp;
import org.hibernate.annotations.UpdateTimestamp;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
@Entity
@Table(name = "content_notification")
public class ContentNotification {


    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "id")
    private Long id;

    @Column(name = "module_name")
    private String moduleName;

    @Column(name = "heading_name")
    private String headingName;

    /**
     * The TEXT column type lets the body exceed the default string column length.
     */
    @Column(name = "body_content", columnDefinition = "TEXT")
    private String bodyContent;

    @Column(name = "position")
    private Integer position;

    @Column(name = "active")
    private Boolean active;

    /**
     * Hibernate fills this on insert, and updatable = false keeps later updates from rewriting it.
     */
    @CreationTimestamp
    @Column(name = "created_at", updatable = false)
    private LocalDateTime createdAt;

    /**
     * Hibernate refreshes this whenever the row is updated.
     */
    @UpdateTimestamp
    @Column(name = "last_modified")
    private LocalDateTime lastModified;
}
