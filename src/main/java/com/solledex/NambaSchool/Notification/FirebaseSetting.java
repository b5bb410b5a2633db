package com.solledex.NambaSchool.Notification;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Firebase settings of one app type (TEACHER or PARENT) of one school, kept in the main database.
 * googleServicesJson and googleServiceInfoPlist hold an uploaded file's path (/firebase/...) or
 * the content itself.
 */
@Entity
@Getter
@Setter
@NoArgsConstructor
public class FirebaseSetting {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private String appType;
	private Long schoolId;

	private String projectId;
	private String apiKey;
	private String authDomain;
	private String vapidKey;
	private String messagingSenderId;
	private String appId;
	private String androidAppId;
	private String iosAppId;
	private String iosClientId;
	private String measurementId;

	@Column(columnDefinition = "TEXT")
	private String serviceAccountJson;

	@Column(columnDefinition = "TEXT")
	private String googleServicesJson;

	@Column(columnDefinition = "TEXT")
	private String googleServiceInfoPlist;
}
