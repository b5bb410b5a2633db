/*
 * JPA entity mapped to the teachers table, storing one teacher's personal, contact, professional,
 * education and document details as a single row. Lombok generates accessors, equals/hashCode, a
 * builder and both constructors, so callers can fill a row either field by field or through the
 * builder.
 */
package com.solledex.NambaSchool.teacherRegister;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.time.LocalDate;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Entity
@Table(name="teachers")
@Builder
@Data
@AllArgsConstructor
@NoArgsConstructor
public class TeacherModel 
{
/**
 * Left null on new objects; the persistence provider assigns it when the row is first saved,
 * picking the generation method itself.
 */
@Id
@GeneratedValue(strategy = GenerationType.AUTO)
 private Long id;
 private String firstName;
 private String lastName;
 private String middleName;
 private LocalDate dateOfBirth;
 private String gender;
 private String bloodGroup;
 private String nationality;
 // Contact Details
 private Long mobile;
 private String email;
 private String permanentAddress;
 private String currentAddress;
 private String city;
 private String state;
 private Long zipCode;
 private String country;
//  Professional Details
private String highestQualification;
private String experience;
private String dateOfJoining;
private String specializations;
private String salary;

// Education
private String degree;
private String institution;
private String yearofcompletion;

//Documents
private String resume;
private String photo;

}
