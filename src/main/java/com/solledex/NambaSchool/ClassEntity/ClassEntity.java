/*
 * ClassEntity is a JPA entity for a school class. Its subjects are a many-to-many set kept in
 * class_subjects. It also points to one roll-number template and one timetable template. Those two
 * links are left out of equals, hashCode, toString and JSON, so the fields that remain drive
 * Lombok's @Data methods. The table name is the JPA default for the entity.
 */
package com.solledex.NambaSchool.ClassEntity;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.solledex.NambaSchool.RollNo.RollNumberTemplate;
import com.solledex.NambaSchool.subjects.Subject;
import com.solledex.NambaSchool.timetabletemplate.TimetableTemplate;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinTable;
import jakarta.persistence.ManyToMany;
import jakarta.persistence.ManyToOne;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * A class ("standard") of the school.
 */
@Entity
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class ClassEntity {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String className;

    private String description;

    /**
     * A Boolean wrapper, so null is possible alongside true and false.
     */
    private Boolean isActive;

    @Builder.Default
    @ManyToMany
    @JoinTable(name = "class_subjects",
            joinColumns = @JoinColumn(name = "class_id"),
            inverseJoinColumns = @JoinColumn(name = "subject_id"))
    private List<Subject> subjects = new ArrayList<>();

    /**
     * Owning side of RollNumberTemplate.classEntities. Left out of equals, hashCode, toString
     * and JSON, since the template refers back to its classes.
     */
    @JsonIgnore
    @EqualsAndHashCode.Exclude
    @ToString.Exclude
    @ManyToOne
    @JoinColumn(name = "roll_number_template_id")
    private RollNumberTemplate rollNumberTemplate;

    /**
     * Owning side of TimetableTemplate.classEntities; left out like rollNumberTemplate.
     */
    @JsonIgnore
    @EqualsAndHashCode.Exclude
    @ToString.Exclude
    @ManyToOne
    @JoinColumn(name = "timetable_template_id")
    private TimetableTemplate timetableTemplate;
}
