/*
 * Stores a notice with its target roles, images and class assignments, plus optional dates and an
 * academic year. Lombok's @Data makes equals, hashCode and toString cover every field except
 * images, so they also walk roles and class assignments. NoticeImage holds the foreign key
 * (mappedBy notice), so each image added to the list needs its notice set; cascade and orphan
 * removal save and delete images along with the list.
 */
package com.solledex.NambaSchool.NoticeBoard;

import com.solledex.NambaSchool.Main.AcademicClassAssignment;
import com.solledex.NambaSchool.academics.AcademicYear;
import com.solledex.NambaSchool.user.Role;

import jakarta.persistence.CascadeType;
import jakarta.persistence.CollectionTable;
import jakarta.persistence.Column;
import jakarta.persistence.ElementCollection;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinTable;
import jakarta.persistence.ManyToMany;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToMany;
import jakarta.persistence.Table;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

import org.hibernate.annotations.CreationTimestamp;
import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;

/**
 * The collections are read by NoticeMapper.toDto outside a transaction, so they are loaded eagerly,
 * each by its own select (three eager bags cannot be join-fetched at once).
 */
@Entity
@Table(name = "notice")
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class Notice {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(name = "title")
    private String title;

    /**
     * TEXT column, so the description is not capped by a varchar length.
     */
    @Column(name = "description", columnDefinition = "TEXT")
    private String description;

    /**
     * Roles are kept by enum name, one notice_roles row each, so renaming a Role constant leaves
     * old rows unreadable. SUBSELECT loads the roles of every notice from one query in a single
     * extra select.
     */
    @ElementCollection(fetch = FetchType.EAGER)
    @Fetch(FetchMode.SUBSELECT)
    @CollectionTable(name = "notice_roles", joinColumns = @JoinColumn(name = "notice_id"))
    @Enumerated(EnumType.STRING)
    @Column(name = "role")
    private List<Role> roles;

    @Column(name = "priority")
    private String priority;

    @Column(name = "is_active")
    private Boolean isActive;

    @Column(name = "start_date")
    private LocalDate startDate;

    @Column(name = "end_date")
    private LocalDate endDate;

    /**
     * Eager by JPA's many-to-one default; stored as academic_year_id.
     */
    @ManyToOne
    @JoinColumn(name = "academic_year_id")
    private AcademicYear academicYear;

    // update() clears this list in place, so it must never be null
    @Builder.Default
    @OneToMany(mappedBy = "notice", cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.EAGER)
    @Fetch(FetchMode.SUBSELECT)
    @ToString.Exclude
    @EqualsAndHashCode.Exclude
    private List<NoticeImage> images = new ArrayList<>();

    /**
     * No cascade: the assignments must already exist, and only rows of the join table change with
     * this list.
     */
    @ManyToMany(fetch = FetchType.EAGER)
    @Fetch(FetchMode.SUBSELECT)
    @JoinTable(name = "notice_academic_class_assignments",
            joinColumns = @JoinColumn(name = "notice_id"),
            inverseJoinColumns = @JoinColumn(name = "academic_class_assignment_id"))
    private List<AcademicClassAssignment> academicClassAssignments;

    /**
     * Set by Hibernate on insert; updatable = false keeps later updates from changing it.
     */
    @CreationTimestamp
    @Column(name = "created_at", updatable = false)
    private LocalDateTime createdAt;
}
