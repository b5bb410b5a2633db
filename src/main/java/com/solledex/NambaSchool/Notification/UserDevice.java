package com.solledex.NambaSchool.Notification;

import com.solledex.NambaSchool.user.Role;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A push device (FCM token) of a user; role and schoolId pick the Firebase app it is sent through.
 */
@Entity
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class UserDevice {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/** The User's id. */
	private Long userId;

	@Enumerated(EnumType.STRING)
	private Role role;

	private Long schoolId;

	private String deviceType;

	@Column(length = 1024)
	private String fcmToken;

	private Boolean isActive;
}
