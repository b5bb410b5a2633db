/*
 * Manages biometric attendance terminals: registering, listing, editing and deleting device
 * records, and accepting log batches pushed by the devices. Only the sync endpoint chooses a
 * tenant itself. It sets the tenant from the schoolId parameter, matches an active device by
 * serial number and header token, passes the batch to the sync service, then records the device's
 * last sync time, and it clears the tenant on every exit. Registration creates the random token
 * that sync later expects in the X-Device-Token header. The remaining endpoints call the
 * repository directly.
 */
package com.solledex.NambaSchool.teacherattendance.controller;

import com.solledex.NambaSchool.DB.TenantContext;
import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;
import com.solledex.NambaSchool.exception.ResourceNotFoundException;
import com.solledex.NambaSchool.teacherattendance.dto.BiometricSyncDto;
import com.solledex.NambaSchool.teacherattendance.entity.BiometricDevice;
import com.solledex.NambaSchool.teacherattendance.repository.BiometricDeviceRepository;
import com.solledex.NambaSchool.teacherattendance.service.BiometricSyncService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import lombok.RequiredArgsConstructor;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/biometric-devices")
@Tag(name = "Biometric Devices API", description = "Endpoints for registering biometric devices and syncing log records.")
@RequiredArgsConstructor
public class BiometricDeviceController {

    private final BiometricDeviceRepository deviceRepository;
    private final BiometricSyncService syncService;

    /**
     * The return type is a wildcard because the bodies differ: a plain text message with 401 or
     * 500, or the success envelope with 200.
     */
    @PostMapping("/sync")
    @Operation(summary = "Sync Biometric Attendance Logs", description = "Standardized secure JSON log sync endpoint for local/live servers.")
    public ResponseEntity<?> syncAttendance(
            @RequestHeader("X-Device-Token") String token,
            @RequestParam("schoolId") String tenantId,
            @RequestBody BiometricSyncDto syncDto) {
        
        // The tenant is set before the repository lookup so that both the device query and the log
        // sync run for the school named in schoolId.
        try {
            // Set tenant context for schema mapping
            TenantContext.setCurrentTenant(tenantId);
            
            // Look up device securely by Serial Number & Token
            Optional<BiometricDevice> deviceOpt = deviceRepository.findBySerialNumberAndApiTokenAndStatusTrue(
                    syncDto.getSerialNumber(), token);
            
            // Nothing is synced or timestamped when no device matches the serial number, the token
            // and an active status.
            if (deviceOpt.isEmpty()) {
                return ResponseEntity.status(HttpStatus.UNAUTHORIZED).body("Invalid device serial number or API token.");
            }
            
            // Perform synchronization
            syncService.syncLogs(syncDto);
            
            // Update last known sync time
            BiometricDevice device = deviceOpt.get();
            // The timestamp is written only after syncLogs returns; if syncing throws, the catch
            // below answers 500 and the device keeps its previous sync time.
            device.setLastSyncTime(LocalDateTime.now());
            deviceRepository.save(device);
            
            return ResponseEntity.ok(ApplicationResponse.success("Logs synced successfully.", null));
            
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception from the lookup, the sync or the save ends up here; an exception
            // without a message produces the body "Sync error: null".
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body("Sync error: " + e.getMessage());
        } finally {
            // Running the clear in finally covers the 401, 500 and success paths alike, so the
            // tenant set above does not remain in TenantContext after this request.
            TenantContext.clear();
        }
    }

    @GetMapping
    @Operation(summary = "List Registered Biometric Devices", description = "Retrieves configurations for all biometric terminals.")
    public ApplicationResponse<List<BiometricDevice>> listDevices() {
        // The full stored entities come back from findAll with no filtering or paging.
        List<BiometricDevice> devices = deviceRepository.findAll();
        return ApplicationResponse.success("Biometric devices fetched.", devices);
    }

    @PostMapping
    @Operation(summary = "Register a Biometric Device", description = "Adds a device configuration and returns its secure API token.")
    public ApplicationResponse<BiometricDevice> registerDevice(@RequestBody BiometricDevice request) {
        // Blank values fail as well as null ones, because trim turns "   " into an empty string.
        if (request.getSerialNumber() == null || request.getSerialNumber().trim().isEmpty()) {
            throw new IllegalArgumentException("Device Serial Number is required.");
        }
        if (request.getDeviceName() == null || request.getDeviceName().trim().isEmpty()) {
            throw new IllegalArgumentException("Device Name is required.");
        }
        
        // Ensure unique serial number
        Optional<BiometricDevice> existing = deviceRepository.findBySerialNumber(request.getSerialNumber());
        // A duplicate serial number is refused before anything is saved, since sync finds devices
        // by serial number.
        if (existing.isPresent()) {
            throw new IllegalStateException("Device with serial number " + request.getSerialNumber() + " is already registered.");
        }
        
        // Only the name, serial number and IP are copied from the body; the token is always a new
        // random UUID and status is set to true, so any token or status the caller sends is
        // ignored.
        BiometricDevice device = BiometricDevice.builder()
                .deviceName(request.getDeviceName())
                .serialNumber(request.getSerialNumber())
                .deviceIp(request.getDeviceIp())
                .apiToken(UUID.randomUUID().toString())
                .status(true)
                .build();
                
        // The saved entity includes the generated token, and this response is how the caller
        // learns the value the device must send to the sync endpoint.
        BiometricDevice saved = deviceRepository.save(device);
        return ApplicationResponse.success("Biometric device registered successfully.", saved);
    }

    @PutMapping("/{id}")
    @Operation(summary = "Update a Biometric Device", description = "Modify registered device IP, name, or status.")
    public ApplicationResponse<BiometricDevice> updateDevice(
            @PathVariable("id") Long id,
            @RequestBody BiometricDevice request) {
        
        BiometricDevice device = deviceRepository.findById(id)
                .orElseThrow(() -> new ResourceNotFoundException("Device not found with ID: " + id));
        
        // Each field is changed only when it is non-null, so omitted fields keep their values; the
        // serial number and token are never updated here, and setting status to false stops the
        // device from matching in sync.
        if (request.getDeviceName() != null) device.setDeviceName(request.getDeviceName());
        if (request.getDeviceIp() != null) device.setDeviceIp(request.getDeviceIp());
        if (request.getStatus() != null) device.setStatus(request.getStatus());
        
        BiometricDevice saved = deviceRepository.save(device);
        return ApplicationResponse.success("Biometric device updated.", saved);
    }

    @DeleteMapping("/{id}")
    @Operation(summary = "Delete a Biometric Device", description = "Removes a device config from the database.")
    public ApplicationResponse<String> deleteDevice(@PathVariable("id") Long id) {
        // Looking the device up first means an unknown ID gets ResourceNotFoundException instead
        // of reaching delete.
        BiometricDevice device = deviceRepository.findById(id)
                .orElseThrow(() -> new ResourceNotFoundException("Device not found with ID: " + id));
        
        deviceRepository.delete(device);
        return ApplicationResponse.success("Biometric device deleted.", null);
    }
}
