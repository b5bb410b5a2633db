/*
 * Contract for importing a batch of biometric device punch logs.
 */
package com.solledex.NambaSchool.teacherattendance.service;

import com.solledex.NambaSchool.teacherattendance.dto.BiometricSyncDto;

public interface BiometricSyncService {
    void syncLogs(BiometricSyncDto syncDto);
}
