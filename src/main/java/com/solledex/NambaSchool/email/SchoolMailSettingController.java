/*
 * Serves REST endpoints to read, create or update, and trial-send each school's outgoing mail
 * configuration. Reads and writes go through the repository keyed by school id. The test endpoint
 * builds an unsaved setting from the request and hands it to the dynamic sender. It reuses the
 * stored password only when the request leaves it blank and the connection fields match the saved
 * row.
 */
package com.solledex.NambaSchool.email;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

import java.util.Objects;
import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequiredArgsConstructor
@RequestMapping("/api/school-mail-settings")
@CrossOrigin(origins = "*")
public class SchoolMailSettingController {

    private final SchoolMailSettingRepository schoolMailSettingRepository;
    private final DynamicEmailSender dynamicEmailSender;

    @GetMapping("/{schoolId}")
    public ResponseEntity<ApplicationResponse<SchoolMailSettingDto>> getSetting(@PathVariable Long schoolId) {
        // A school with no row still gets HTTP 200 with null data, so clients must check the data
        // field rather than the status.
        Optional<SchoolMailSetting> settingOpt = schoolMailSettingRepository.findBySchoolId(schoolId);
        if (settingOpt.isEmpty()) {
            return ResponseEntity.ok(ApplicationResponse.success("No custom mail settings found for schoolId: " + schoolId, null));
        }
        SchoolMailSetting s = settingOpt.get();
        // Every field except the password is copied, so a read never returns the stored secret.
        SchoolMailSettingDto dto = SchoolMailSettingDto.builder()
                .id(s.getId())
                .schoolId(s.getSchoolId())
                .provider(s.getProvider())
                .fromEmail(s.getFromEmail())
                .fromName(s.getFromName())
                .host(s.getHost())
                .port(s.getPort())
                .username(s.getUsername())
                .auth(s.getAuth())
                .startTls(s.getStartTls())
                .sslEnabled(s.getSslEnabled())
                .apiUrl(s.getApiUrl())
                .isActive(s.getIsActive())
                .build();
        return ResponseEntity.ok(ApplicationResponse.success("Fetched mail settings successfully", dto));
    }

    @PostMapping
    public ResponseEntity<ApplicationResponse<SchoolMailSettingDto>> saveOrUpdate(@RequestBody SchoolMailSettingDto dto) {
        // The school id is checked first because the lookup below is keyed by it.
        if (dto.getSchoolId() == null) {
            return ResponseEntity.badRequest().body(ApplicationResponse.error("schoolId is required"));
        }
        if (dto.getProvider() == null || dto.getProvider().isEmpty()) {
            return ResponseEntity.badRequest().body(ApplicationResponse.error("provider is required"));
        }

        // Upsert: an existing row is changed in place and keeps its id, while a new row gets the
        // school id once; an existing row's school id is never reassigned.
        Optional<SchoolMailSetting> existingOpt = schoolMailSettingRepository.findBySchoolId(dto.getSchoolId());
        SchoolMailSetting setting;
        if (existingOpt.isPresent()) {
            setting = existingOpt.get();
        } else {
            setting = new SchoolMailSetting();
            setting.setSchoolId(dto.getSchoolId());
        }

        // These fields are overwritten with the request values even when null, so leaving out host
        // or port in an update clears them.
        setting.setProvider(dto.getProvider());
        setting.setFromEmail(dto.getFromEmail());
        setting.setFromName(dto.getFromName());
        setting.setHost(dto.getHost());
        setting.setPort(dto.getPort());
        setting.setUsername(dto.getUsername());
        // Only update password if provided and not empty
        if (dto.getPassword() != null && !dto.getPassword().trim().isEmpty()) {
            setting.setPassword(dto.getPassword());
        }
        // Missing flags fall back to defaults: a body with only schoolId and provider saves
        // auth=true, startTls=true, sslEnabled=false and isActive=true.
        setting.setAuth(dto.getAuth() != null ? dto.getAuth() : true);
        setting.setStartTls(dto.getStartTls() != null ? dto.getStartTls() : true);
        setting.setSslEnabled(dto.getSslEnabled() != null ? dto.getSslEnabled() : false);
        setting.setApiUrl(dto.getApiUrl());
        setting.setIsActive(dto.getIsActive() != null ? dto.getIsActive() : true);

        SchoolMailSetting saved = schoolMailSettingRepository.save(setting);
        // The response echoes the request DTO with the generated or existing id added.
        dto.setId(saved.getId());
        return ResponseEntity.ok(ApplicationResponse.success("School mail settings saved successfully", dto));
    }

    @PostMapping("/test")
    public ResponseEntity<ApplicationResponse<String>> testConnection(
            @RequestBody SchoolMailSettingDto dto,
            @RequestParam String testEmail) {
        
        // Spring already rejects a missing required parameter, so this catches only an empty or
        // whitespace address.
        if (testEmail == null || testEmail.trim().isEmpty()) {
            return ResponseEntity.badRequest().body(ApplicationResponse.error("testEmail query parameter is required"));
        }

        String password = dto.getPassword();
        // The stored password is reused only if provider, host, port and apiUrl all equal the
        // saved row, and Objects.equals counts two nulls as equal. For example, a saved host of
        // smtp.a and a requested host of smtp.b fail the filter, so the password stays as sent.
        if ((password == null || password.trim().isEmpty()) && dto.getSchoolId() != null) {
            password = schoolMailSettingRepository.findBySchoolId(dto.getSchoolId())
                    .filter(s -> Objects.equals(s.getProvider(), dto.getProvider())
                            && Objects.equals(s.getHost(), dto.getHost())
                            && Objects.equals(s.getPort(), dto.getPort())
                            && Objects.equals(s.getApiUrl(), dto.getApiUrl()))
                    .map(SchoolMailSetting::getPassword)
                    .orElse(password);
        }

        // This object is never saved. The school id defaults to 0 when absent, and isActive is
        // forced true whatever the request says.
        SchoolMailSetting tempSetting = SchoolMailSetting.builder()
                .schoolId(dto.getSchoolId() != null ? dto.getSchoolId() : 0L)
                .provider(dto.getProvider())
                .fromEmail(dto.getFromEmail())
                .fromName(dto.getFromName())
                .host(dto.getHost())
                .port(dto.getPort())
                .username(dto.getUsername())
                .password(password)
                .auth(dto.getAuth() != null ? dto.getAuth() : true)
                .startTls(dto.getStartTls() != null ? dto.getStartTls() : true)
                .sslEnabled(dto.getSslEnabled() != null ? dto.getSslEnabled() : false)
                .apiUrl(dto.getApiUrl())
                .isActive(true)
                .build();

        String testSubject = "Test Email from " + (dto.getFromName() != null ? dto.getFromName() : "Yaarky School System");
        String testBody = "<h3>Email Configuration Success!</h3>" +
                "<p>This is a test email sent using your configured email provider (<b>" + dto.getProvider() + "</b>).</p>";

        // The sender's result is returned as is under HTTP 200, so a failed send shows only in the
        // response body.
        ApplicationResponse<String> result = dynamicEmailSender.dispatchCustomEmail(tempSetting, testEmail, testSubject, testBody);
        return ResponseEntity.ok(result);
    }
}
