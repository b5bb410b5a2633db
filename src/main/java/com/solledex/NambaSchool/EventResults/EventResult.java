/*
 * EventResult is a JPA entity for one placing of an event registration in the event_result table.
 * It holds a position name, a numeric order and remarks.
 */
package com.solledex.NambaSchool.EventResults;

import com.solledex.NambaSchool.EventRegistration.EventRegistration;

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
 * The placing of one registration, e.g. "Winner" with order 1.
 */
@Entity
@Table(name = "event_result")
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class EventResult {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * Many-to-one on registration_id, so nothing in this mapping stops one registration from
     * having several result rows.
     */
    @ManyToOne
    @JoinColumn(name = "registration_id")
    private EventRegistration registration;

    @Column(name = "position_name")
    private String positionName;

    /**
     * An Integer wrapper, so a result may be stored without any order, as null.
     */
    @Column(name = "position_order")
    private Integer positionOrder;

    @Column(name = "remarks")
    private String remarks;
}
