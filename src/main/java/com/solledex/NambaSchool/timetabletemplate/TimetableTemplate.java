/*
 * Maps a timetable template to the timetable_template table: name, working days, periods per day,
 * period duration, start time and breaks. Working days and embedded breaks sit in their own tables
 * keyed by template_id and are saved and loaded with the template. Hibernate fills both
 * timestamps.
 */
package com.solledex.NambaSchool.timetabletemplate;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.solledex.NambaSchool.ClassEntity.ClassEntity;

import jakarta.persistence.CascadeType;
import jakarta.persistence.CollectionTable;
import jakarta.persistence.Column;
import jakarta.persistence.ElementCollection;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.OneToMany;
import jakarta.persistence.Table;

import java.time.LocalDateTime;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.hibernate.annotations.CreationTimestamp;
import org.hibernate.annotations.UpdateTimestamp;

/**
 * Builder leaves workingDays, breaks and classEntities null unless they are set.
 */
@Data
@Builder
@Entity
@AllArgsConstructor
@NoArgsConstructor
@Table(name = "timetable_template")
public class TimetableTemplate {

    @Id
    @Column(name = "id")
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(name = "template_name")
    private String templateName;

    @ElementCollection
    @CollectionTable(
            name = "template_working_days",
            joinColumns = @JoinColumn(name = "template_id")
    )
    @Column(name = "day_name")
    private List<String> workingDays;

    @Column(name = "periods_per_day")
    private int periodsPerDay;

    @Column(name = "period_duration")
    private int periodDuration;

    @Column(name = "start_time")
    private String startTime;

    @ElementCollection
    @CollectionTable(
            name = "template_breaks",
            joinColumns = @JoinColumn(name = "template_id")
    )
    private List<Break> breaks;

    /**
     * The class side's timetableTemplate field owns the link, so editing this list alone changes
     * no rows; persist and merge of the template cascade to listed classes, but removal does not.
     */
    @JsonIgnore
    @OneToMany(mappedBy = "timetableTemplate", cascade = {CascadeType.PERSIST, CascadeType.MERGE})
    private List<ClassEntity> classEntities;

    /**
     * Setting updatable to false keeps the creation time fixed on later updates.
     */
    @CreationTimestamp
    @Column(name = "created_at", updatable = false)
    private LocalDateTime createdAt;

    @UpdateTimestamp
    @Column(name = "last_modified")
    private LocalDateTime lastModified;


}
