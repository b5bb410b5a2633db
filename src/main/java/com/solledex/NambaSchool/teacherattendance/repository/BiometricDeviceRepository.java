/*
 * Looks up registered biometric devices by serial number.
 */
package com.solledex.NambaSchool.teacherattendance.repository;

import com.solledex.NambaSchool.teacherattendance.entity.BiometricDevice;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface BiometricDeviceRepository extends JpaRepository<BiometricDevice, Long> {
    Optional<BiometricDevice> findBySerialNumber(String serialNumber);
    /**
     * Matches only when serial number and api token are both equal and status is true; any
     * mismatch gives an empty Optional.
     */
    Optional<BiometricDevice> findBySerialNumberAndApiTokenAndStatusTrue(String serialNumber, String apiToken);
}
