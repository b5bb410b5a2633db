/*
 * Maps a subject to the subject table, with a database-generated id, a name, a code and
 * Hibernate-managed timestamps. It exposes the name as its display name for the trashable-entity
 * contract.
 */
package com.solledex.NambaSchool.subjects;

import com.solledex.NambaSchool.Main.BaseEntity;
import com.solledex.NambaSchool.trash.TrashableEntity;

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

@Entity
@Table(name = "subject")
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class Subject extends BaseEntity implements TrashableEntity {
    /**
     * With IDENTITY generation the database assigns this on insert, so it stays null on a new,
     * unsaved instance.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "id")
    private Long id;

    @Column(name = "subject_name")
    private String subjectName;

    @Column(name = "subjectcode")
    private String subjectcode;

    /**
     * Hibernate fills this once on the first insert; lastModified below is refreshed on each
     * update instead.
     */
    @CreationTimestamp
    @Column(name = "created_at")
    private LocalDateTime createdAt;

    @UpdateTimestamp
    @Column(name = "last_modified")
    private LocalDateTime lastModified;

    @Override
    public String getDisplayName() {
        return subjectName;
    }
}
