/*
 * Holds the client-side Firebase configuration for one app type as plain strings, with no
 * validation or defaults.
 */
package com.solledex.NambaSchool.Notification;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Lombok generates accessors, equals, hashCode, toString, a builder and both constructors, so any
 * field can stay null.
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class FirebaseClientConfigDto {
    private String appType;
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
}
