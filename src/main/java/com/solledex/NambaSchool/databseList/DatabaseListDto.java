/*
 * Transfer form of DatabaseList with the same id, database name and status flag.
 */
package com.solledex.NambaSchool.databseList;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class DatabaseListDto {

	private Long id;
	private String dbName;
	private Boolean status;
}
