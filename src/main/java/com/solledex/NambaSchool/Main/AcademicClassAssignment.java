package com.solledex.NambaSchool.Main;

import com.solledex.NambaSchool.ClassEntity.ClassEntity;
import com.solledex.NambaSchool.academics.AcademicYear;
import com.solledex.NambaSchool.sections.Sections;
import com.solledex.NambaSchool.teacher.TeacherModel;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * One row per academic year, class and section. No Lombok equals/hashCode: rows are used as map
 * keys, and hashing through the class and its templates would loop.
 */
@Entity
@Table(name = "academic_class_assignment")
@Getter
@Setter
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class AcademicClassAssignment {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @ManyToOne
    @JoinColumn(name = "academic_year_id")
    private AcademicYear academicYear;

    @ManyToOne
    @JoinColumn(name = "class_id")
    private ClassEntity classEntity;

    @ManyToOne
    @JoinColumn(name = "section_id")
    private Sections section;

    /**
     * Null when the section has no class teacher.
     */
    @ManyToOne
    @JoinColumn(name = "class_teacher_id")
    private TeacherModel classTeacher;

    /**
     * Null counts as not frozen.
     */
    private Boolean isFreezed;
}
