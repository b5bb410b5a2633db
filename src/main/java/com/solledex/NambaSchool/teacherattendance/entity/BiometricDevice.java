package com.solledex.NambaSchool.teacherattendance.entity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A registered biometric terminal. Its serial number and API token authenticate log syncs. The
 * controller also binds and returns this class as JSON.
 */
@Entity
@Table(name = "biometric_device")
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class BiometricDevice {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "id")
    private Long id;

    @Column(name = "device_name")
    private String deviceName;

    @Column(name = "serial_number", unique = true)
    private String serialNumber;

    @Column(name = "device_ip")
    private String deviceIp;

    @Column(name = "api_token")
    private String apiToken;

    @Column(name = "status")
    private Boolean status;

    @Column(name = "last_sync_time")
    private LocalDateTime lastSyncTime;
}
