package com.solledex.NambaSchool.EventRegistration;

import com.solledex.NambaSchool.Activities.ActivityMaster;
import com.solledex.NambaSchool.EventManagemnt.Event;
import com.solledex.NambaSchool.academics.AcademicYear;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A team (or single entrant) registered for one activity of an event. Its members are the
 * event_registration_members rows.
 */
@Entity
@Table(name = "event_registration")
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class EventRegistration {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @ManyToOne
    @JoinColumn(name = "event_id")
    private Event event;

    @ManyToOne
    @JoinColumn(name = "activity_id")
    private ActivityMaster activity;

    @Column(name = "team_name")
    private String teamName;

    @Column(name = "description")
    private String description;

    /**
     * Copied from the event when the registration is made.
     */
    @ManyToOne
    @JoinColumn(name = "academic_year_id")
    private AcademicYear academicYear;
}
