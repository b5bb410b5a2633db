/*
 * Maps one row of event_registration_members, which joins a registration to one student class
 * assignment. A registration with several students is therefore stored as one row per student.
 */
package com.solledex.NambaSchool.EventRegistration;

import com.solledex.NambaSchool.Main.StudentClassAssignment;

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

@Entity
@Table(name = "event_registration_members")
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class EventRegistrationMember {

    /**
     * The id comes from the database identity column, so it stays null until the entity is saved.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @ManyToOne
    @JoinColumn(name = "registration_id")
    private EventRegistration registration;

    @ManyToOne
    @JoinColumn(name = "student_class_assignment_id")
    private StudentClassAssignment studentClassAssignment;
}
