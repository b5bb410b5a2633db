/*
 * Event is a JPA entity for a school event in the events table. It has a name, a date range, a
 * description and a link to one academic year. Its activities are a many-to-many list whose join
 * rows in event_activities are written from this side.
 */
package com.solledex.NambaSchool.EventManagemnt;

import com.solledex.NambaSchool.Activities.ActivityMaster;
import com.solledex.NambaSchool.academics.AcademicYear;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinTable;
import jakarta.persistence.ManyToMany;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A school event in one academic year, with the activities held at it.
 */
@Entity
@Table(name = "events")
@NoArgsConstructor
@AllArgsConstructor
@Data
@Builder
public class Event {

    /**
     * Generated by the database identity column; null until the entity is persisted.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(name = "event_name")
    private String eventName;

    /**
     * A LocalDate with no time part.
     */
    @Column(name = "start_date")
    private LocalDate startDate;

    /**
     * Nothing in this entity checks that endDate is on or after startDate.
     */
    @Column(name = "end_date")
    private LocalDate endDate;

    /**
     * Free text in the description column, with no length set here, so the provider's default
     * column size applies.
     */
    @Column(name = "description")
    private String description;

    /** Many Events -> One Academic Year */
    @ManyToOne
    @JoinColumn(name = "academic_year_id")
    private AcademicYear academicYear;

    /** Activities of the event; the links live in event_activities */
    @Builder.Default
    @ManyToMany
    @JoinTable(name = "event_activities",
            joinColumns = @JoinColumn(name = "event_id"),
            inverseJoinColumns = @JoinColumn(name = "activity_id"))
    private List<ActivityMaster> activities = new ArrayList<>();
}
