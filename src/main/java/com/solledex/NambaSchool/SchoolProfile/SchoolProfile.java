/*
 * Maps the school_profile table as a JPA entity holding a school's name, school id, address, and
 * logo, photo and signature values stored as strings, plus a list of extra fields kept in their
 * own rows. Lombok generates the accessors, the builder and both constructors, and JPA uses the
 * no-argument one to load rows.
 */
package com.solledex.NambaSchool.SchoolProfile;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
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
@Table(name = "school_profile")
@Getter
@Setter
@Builder
@EqualsAndHashCode
@ToString
@AllArgsConstructor
@NoArgsConstructor
public class SchoolProfile {
    /**
     * Leave this null on new objects, because IDENTITY has the database assign it on insert.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(name = "school_name")
    private String schoolName;

    @Column(name = "school_id")
    private Long schoolId;

    @Column(name = "logo")
    private String logo;

    @Column(name = "school_photo")
    private String schoolPhoto;

    @Column(name = "school_address")
    private String schoolAddress;

    @Column(name = "principal_signature")
    private String principalSignature;

    /**
     * SchoolProfileField.schoolProfile owns this link, so that side must point back here for the
     * link to be stored. Cascade ALL saves and deletes fields along with the profile, and
     * orphanRemoval deletes any field dropped from this list. The list is excluded from equals,
     * hashCode and toString, so comparing or printing a profile never reads the collection.
     */
    @OneToMany(mappedBy = "schoolProfile", cascade = CascadeType.ALL, orphanRemoval = true)
    @ToString.Exclude
    @EqualsAndHashCode.Exclude
    private List<SchoolProfileField> fields;


}
