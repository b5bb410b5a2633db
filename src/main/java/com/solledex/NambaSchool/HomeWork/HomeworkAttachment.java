/*
 * Maps one row of homework_attachments: a stored attachment URL with a free-text description, tied
 * many-to-one to a Homework, with Lombok generating accessors, builder and constructors.
 */
package com.solledex.NambaSchool.HomeWork;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.FieldDefaults;

@Entity
@Table(name = "homework_attachments")
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@FieldDefaults(level = AccessLevel.PRIVATE)
public class HomeworkAttachment {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "id")
    Long id;

    @Column(name = "attachment_url")
    String attachmentUrl;

    /**
     * The TEXT column definition frees the description from the provider's default string column
     * length.
     */
    @Column(name = "description", columnDefinition = "TEXT")
    String description;

    /**
     * The homework_id join column sits in this table, so many attachments may share one Homework.
     */
    @ManyToOne
    @JoinColumn(name = "homework_id")
    Homework homework;
}
