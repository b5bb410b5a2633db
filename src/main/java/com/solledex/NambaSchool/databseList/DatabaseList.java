package com.solledex.NambaSchool.databseList;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A database name in the pool; status false means not yet given to a school.
 */
@Entity
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class DatabaseList {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private String dbName;

	private Boolean status;
}
