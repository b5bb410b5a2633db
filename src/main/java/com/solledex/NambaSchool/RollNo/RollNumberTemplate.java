/*
 * Maps one row of roll_number_template: a named numbering rule with a prefix, a start number and a
 * digit count, tied to one academic year and shared by many classes.
 */
package com.solledex.NambaSchool.RollNo;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.solledex.NambaSchool.ClassEntity.ClassEntity;
import com.solledex.NambaSchool.academics.AcademicYear;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToMany;
import jakarta.persistence.Table;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Entity
@Table(name = "roll_number_template")
@Builder
@Getter
@Setter
@EqualsAndHashCode
@ToString
@NoArgsConstructor
@AllArgsConstructor

public class RollNumberTemplate {

    /**
     * The database assigns the key on insert through an identity column, so it stays null until
     * the entity is persisted.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(name = "template_name", unique = true)
    private String templateName;

    @Column(name = "prefix")
    private String prefix;

    @Column(name = "start_number")
    private Integer startNumber;

    @Column(name = "digits")
    private Integer digits;

    @Column(name = "is_admission_number")
    private Boolean isAdmissionNumber;

    /**
     * The class side owns the link through its rollNumberTemplate field. Saving or merging a
     * template carries its classes along, but removal does not cascade. The list is kept out of
     * JSON output.
     */
    @JsonIgnore
    @OneToMany(mappedBy = "rollNumberTemplate", cascade = {CascadeType.PERSIST, CascadeType.MERGE})
    private List<ClassEntity> classEntities;

    @ManyToOne
    @JoinColumn(name = "academic_year_id")
    private AcademicYear academicYear;
}
