/*
 * JPA entity for the pincodes table. It links a pincode string many-to-one to its Area through the
 * area_id column, with a database-generated identity id.
 */
package com.solledex.NambaSchool.MasterClass;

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

@Table(name = "pincodes")
@Data
@AllArgsConstructor
@Builder
@NoArgsConstructor
@Entity
public class Pincode {

  @Id @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Long id;

  private String pincode;

  @ManyToOne
  @JoinColumn(name = "area_id")
  private Area area;

  /**
   * Starts as true for objects built with the no-args constructor.
   */
  private Boolean isActive = true;
}
