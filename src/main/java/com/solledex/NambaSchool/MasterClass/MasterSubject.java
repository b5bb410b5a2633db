/*
 * JPA entity for the master_subject table, holding a subject's name, code and active flag. The
 * database assigns the id on insert, and Lombok supplies accessors, a builder and constructors.
 */
package com.solledex.NambaSchool.MasterClass;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Table(name = "master_subject")
@Data
@AllArgsConstructor
@Builder
@NoArgsConstructor
@Entity
public class MasterSubject {

  @Id @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Long id;

  private String subjectName;
  private String subjectCode;
  private Boolean isActive = true;
}
