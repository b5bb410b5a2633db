/*
 * Holds the same fields as SchoolMailSetting one for one, so a field added to the entity needs a
 * matching field here.
 */
package com.solledex.NambaSchool.email;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Request and answer form of SchoolMailSetting; the answer leaves the password out.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SchoolMailSettingDto {

	private Long id;
	private Long schoolId;
	private String provider;
	private String fromEmail;
	private String fromName;
	private String host;
	private Integer port;
	private String username;
	private String password;
	private Boolean auth;
	private Boolean startTls;
	private Boolean sslEnabled;
	private String apiUrl;
	private Boolean isActive;
}
