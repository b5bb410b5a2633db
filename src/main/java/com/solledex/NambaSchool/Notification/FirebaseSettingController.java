/*
 * Serves each school's Firebase settings, which are stored in the super admin tenant. Clients read
 * the public client fields, admins list and upsert settings, and the Android and iOS config files
 * can be downloaded. Every endpoint saves the current tenant and switches to the super admin
 * tenant to reach FirebaseSettingRepository, then restores or clears the saved tenant in finally.
 * Saving also uploads the mobile config files through FileService under a path built from the
 * school id and app type. It then deletes cached FirebaseApp instances for that school and app
 * type, so they are rebuilt from the new row.
 */
package com.solledex.NambaSchool.Notification;

import com.google.firebase.FirebaseApp;
import com.solledex.NambaSchool.DB.TenantContext;
import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;
import com.solledex.NambaSchool.authentication.AuthenticationService;
import com.solledex.NambaSchool.authentication.UserResponse;
import com.solledex.NambaSchool.profilePhotos.FileService;
import com.solledex.NambaSchool.user.UserRepository;

import java.nio.charset.StandardCharsets;
import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping("/api/firebase-settings")
@RequiredArgsConstructor
public class FirebaseSettingController {

    private final FirebaseSettingRepository repository;
    private final UserRepository userRepository;
    private final AuthenticationService authenticationService;
    /**
     * Writes uploaded config files under /firebase/ paths and reads them back for the two download
     * endpoints.
     */
    private final FileService fileService;

    /**
     * Always answers with an ApplicationResponse: success with the DTO, or an error when nothing
     * matches or any step throws.
     */
    @GetMapping("/client")
    public ApplicationResponse<FirebaseClientConfigDto> getClientConfig(
            @RequestParam String appType,
            @RequestParam(required = true) Long schoolId,
            @RequestHeader(value = "Authorization", required = false) String authToken) {

        // Saved before the switch so the finally block can put the caller's tenant back.
        String originalTenant = TenantContext.getCurrentTenant();
        try {
            Long targetSchoolId = schoolId;
            
            // If schoolId is not provided, try to resolve it from the auth token
            if (targetSchoolId == null && authToken != null && !authToken.isBlank()) {
                // Only reached with a null schoolId and a non-blank header; the token user's
                // admin-db school id then becomes the lookup key.
                UserResponse user = authenticationService.getDetails(authToken).getData();
                if (user != null) {
                    targetSchoolId = user.getAdminDbSchoolid();
                }
            }

            System.out.println("DEBUG: getClientConfig appType=" + appType + ", inputSchoolId=" + schoolId + ", resolvedSchoolId=" + targetSchoolId);

            // Look up settings from the central super admin tenant
            TenantContext.setCurrentTenant("yaarky_super_admin");

            // 1. Dump full debug of table contents
            List<FirebaseSetting> allSettings = repository.findAll();
            System.out.println("DEBUG: Total settings in superadmin DB: " + allSettings.size());
            for (FirebaseSetting s : allSettings) {
                System.out.println("  -> ID: " + s.getId() + ", AppType: " + s.getAppType() + ", SchoolId: " + s.getSchoolId());
            }

            // 2. STRICT matching ONLY for the specific target tenant's school
            FirebaseSetting setting = null;
            // With no resolved school, setting stays null and the request ends in the error
            // response below.
            if (targetSchoolId != null) {
                setting = repository.findByAppTypeAndSchoolId(appType, targetSchoolId).orElse(null);
                System.out.println("DEBUG: findByAppTypeAndSchoolId returned: " + (setting != null ? setting.getId() : "null"));
            }

            // If not found, return an error so the client falls back to its default config
            if (setting == null) {
                return ApplicationResponse.error("No custom config found, fallback to default");
            }

            // Copies only the client-facing fields; serviceAccountJson and the stored config file
            // paths are not sent by this endpoint.
            FirebaseClientConfigDto dto = FirebaseClientConfigDto.builder()
                    .appType(setting.getAppType())
                    .projectId(setting.getProjectId())
                    .apiKey(setting.getApiKey())
                    .authDomain(setting.getAuthDomain())
                    .vapidKey(setting.getVapidKey())
                    .messagingSenderId(setting.getMessagingSenderId())
                    .appId(setting.getAppId())
                    .androidAppId(setting.getAndroidAppId())
                    .iosAppId(setting.getIosAppId())
                    .iosClientId(setting.getIosClientId())
                    .measurementId(setting.getMeasurementId())
                    .build();

            return ApplicationResponse.success("Client config fetched successfully", dto);
        } catch (Exception e) {
            // Any failure, including one in the token lookup, becomes an error response rather
            // than an HTTP error status.
            return ApplicationResponse.error("Failed to fetch client config: " + e.getMessage());
        } finally {
            // Restores the caller's tenant, or clears it when none was set, so code running after
            // this request does not keep reading the super admin tenant.
            if (originalTenant != null) {
                TenantContext.setCurrentTenant(originalTenant);
            } else {
                TenantContext.clear();
            }
        }
    }

    /**
     * Lists every stored app type for the school as full entities, serviceAccountJson included.
     */
    @GetMapping("/school/{schoolId}")
    public ApplicationResponse<List<FirebaseSetting>> getSchoolSettings(@PathVariable Long schoolId) {
        String originalTenant = TenantContext.getCurrentTenant();
        try {
            TenantContext.setCurrentTenant("yaarky_super_admin");
            List<FirebaseSetting> settings = repository.findBySchoolId(schoolId);
            return ApplicationResponse.success("Settings fetched successfully", settings);
        } catch (Exception e) {
            return ApplicationResponse.error("Failed to fetch school settings: " + e.getMessage());
        } finally {
            if (originalTenant != null) {
                // Same tenant restore as in getClientConfig.
                TenantContext.setCurrentTenant(originalTenant);
            } else {
                TenantContext.clear();
            }
        }
    }

    /**
     * Upserts the row for (appType, schoolId) from form fields and optional files, then drops
     * cached Firebase apps built from the old values.
     */
    @PostMapping(value = "/school/{schoolId}", consumes = "multipart/form-data")
    public ApplicationResponse<FirebaseSetting> saveSchoolSettings(
            @PathVariable Long schoolId,
            @RequestParam String appType,
            @RequestParam String projectId,
            @RequestParam String apiKey,
            @RequestParam String authDomain,
            @RequestParam(required = false) String vapidKey,
            @RequestParam String messagingSenderId,
            @RequestParam String appId,
            @RequestParam(required = false) String androidAppId,
            @RequestParam(required = false) String iosAppId,
            @RequestParam(required = false) String iosClientId,
            @RequestParam(required = false) String measurementId,
            @RequestParam String serviceAccountJson,
            @RequestPart(value = "googleServicesFile", required = false) MultipartFile googleServicesFile,
            @RequestPart(value = "googleServiceInfoPlistFile", required = false) MultipartFile googleServiceInfoPlistFile) {
        String originalTenant = TenantContext.getCurrentTenant();
        try {
            // A blank app type is rejected before any tenant switch, since it is part of both the
            // lookup key and the upload path.
            if (appType == null || appType.isBlank()) {
                return ApplicationResponse.error("App type (TEACHER or PARENT) is required");
            }
            // appType is embedded in the upload paths below, so double dots and slashes are
            // refused to keep each file inside its school_<id>/<appType> folder.
            if (appType.contains("..") || appType.contains("/") || appType.contains("\\")) {
                return ApplicationResponse.error("Invalid app type");
            }

            TenantContext.setCurrentTenant("yaarky_super_admin");
            // An existing row is updated in place; otherwise a new one is keyed by appType and
            // schoolId, so repeated saves keep one row per pair.
            FirebaseSetting existing = repository.findByAppTypeAndSchoolId(appType, schoolId).orElse(null);
            if (existing == null) {
                existing = new FirebaseSetting();
                existing.setAppType(appType);
                existing.setSchoolId(schoolId);
            }

            // Every text field is overwritten, so an omitted optional one such as vapidKey clears
            // the stored value.
            existing.setProjectId(projectId);
            existing.setApiKey(apiKey);
            existing.setAuthDomain(authDomain);
            existing.setVapidKey(vapidKey);
            existing.setMessagingSenderId(messagingSenderId);
            existing.setAppId(appId);
            existing.setAndroidAppId(androidAppId);
            existing.setIosAppId(iosAppId);
            existing.setIosClientId(iosClientId);
            existing.setMeasurementId(measurementId);
            existing.setServiceAccountJson(serviceAccountJson);

            // Files are uploaded only when present and non-empty; otherwise the previously stored
            // path is kept.
            if (googleServicesFile != null && !googleServicesFile.isEmpty()) {
                // For schoolId 12 and appType TEACHER this gives
                // /firebase/school_12/TEACHER/google-services.json; the entity stores this path,
                // not the file content.
                String remoteAndroidPath = "/firebase/school_" + schoolId + "/" + appType + "/google-services.json";
                // Uploads run before the save, so a failing upload throws into the catch and the
                // row is not saved.
                fileService.upload(remoteAndroidPath, googleServicesFile);
                existing.setGoogleServicesJson(remoteAndroidPath);
            }

            if (googleServiceInfoPlistFile != null && !googleServiceInfoPlistFile.isEmpty()) {
                String remoteIosPath = "/firebase/school_" + schoolId + "/" + appType + "/GoogleService-Info.plist";
                fileService.upload(remoteIosPath, googleServiceInfoPlistFile);
                existing.setGoogleServiceInfoPlist(remoteIosPath);
            }

            // For schoolId 12 and appType TEACHER the filter matches app names ending in
            // _12_TEACHER or _default_TEACHER. Deletion runs only after the save succeeds, so a
            // failed save leaves the cached apps in place.
            FirebaseSetting saved = repository.save(existing);
            // Apps built from the old settings (this school's, and the fallback without a school) are dropped,
            // so the next push builds them from the saved ones.
            FirebaseApp.getApps().stream().filter(app -> app.getName().endsWith("_" + schoolId + "_" + appType)
                    || app.getName().endsWith("_default_" + appType)).forEach(FirebaseApp::delete);
            return ApplicationResponse.success("Firebase settings saved successfully", saved);
        } catch (Exception e) {
            e.printStackTrace();
            return ApplicationResponse.error("Failed to save firebase settings: " + e.getMessage());
        } finally {
            if (originalTenant != null) {
                // Same tenant restore as in getClientConfig.
                TenantContext.setCurrentTenant(originalTenant);
            } else {
                TenantContext.clear();
            }
        }
    }

    /**
     * Sends the stored google-services.json as an attachment, or 404 when the row is missing or
     * its stored value is null or blank.
     */
    @GetMapping("/school/{schoolId}/download/android")
    public ResponseEntity<?> downloadAndroidConfig(
            @PathVariable Long schoolId,
            @RequestParam String appType) {
        String originalTenant = TenantContext.getCurrentTenant();
        try {
            TenantContext.setCurrentTenant("yaarky_super_admin");
            FirebaseSetting setting = repository.findByAppTypeAndSchoolId(appType, schoolId).orElse(null);
            if (setting == null || setting.getGoogleServicesJson() == null || setting.getGoogleServicesJson().isBlank()) {
                return ResponseEntity.notFound().build();
            }

            String path = setting.getGoogleServicesJson();
            byte[] fileBytes;
            // Stored paths point at uploaded files; anything else is the raw content
            if (path.startsWith("/firebase/")) {
                // Paths under /firebase/ are fetched through FileService, matching the prefix that
                // saveSchoolSettings writes.
                fileBytes = fileService.download(path);
            } else {
                // Otherwise the stored text itself is sent as UTF-8 bytes.
                fileBytes = path.getBytes(StandardCharsets.UTF_8);
            }

            return ResponseEntity.ok()
                    .header(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=\"google-services.json\"")
                    .contentType(MediaType.APPLICATION_JSON)
                    .body(fileBytes);
        } catch (Exception e) {
            e.printStackTrace();
            // Failures answer 500 with the exception message as a plain body, unlike the endpoints
            // returning ApplicationResponse.
            return ResponseEntity.status(500).body("Error: " + e.getMessage());
        } finally {
            if (originalTenant != null) {
                // Same tenant restore as in getClientConfig.
                TenantContext.setCurrentTenant(originalTenant);
            } else {
                TenantContext.clear();
            }
        }
    }

    /**
     * Same flow as downloadAndroidConfig but for the iOS plist field, sent as an octet-stream
     * attachment.
     */
    @GetMapping("/school/{schoolId}/download/ios")
    public ResponseEntity<?> downloadIosConfig(
            @PathVariable Long schoolId,
            @RequestParam String appType) {
        String originalTenant = TenantContext.getCurrentTenant();
        try {
            TenantContext.setCurrentTenant("yaarky_super_admin");
            FirebaseSetting setting = repository.findByAppTypeAndSchoolId(appType, schoolId).orElse(null);
            if (setting == null || setting.getGoogleServiceInfoPlist() == null || setting.getGoogleServiceInfoPlist().isBlank()) {
                return ResponseEntity.notFound().build();
            }

            String path = setting.getGoogleServiceInfoPlist();
            byte[] fileBytes;
            if (path.startsWith("/firebase/")) {
                fileBytes = fileService.download(path);
            } else {
                fileBytes = path.getBytes(StandardCharsets.UTF_8);
            }

            return ResponseEntity.ok()
                    .header(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=\"GoogleService-Info.plist\"")
                    .contentType(MediaType.APPLICATION_OCTET_STREAM)
                    .body(fileBytes);
        } catch (Exception e) {
            e.printStackTrace();
            return ResponseEntity.status(500).body("Error: " + e.getMessage());
        } finally {
            if (originalTenant != null) {
                // Same tenant restore as in getClientConfig.
                TenantContext.setCurrentTenant(originalTenant);
            } else {
                TenantContext.clear();
            }
        }
    }
}
