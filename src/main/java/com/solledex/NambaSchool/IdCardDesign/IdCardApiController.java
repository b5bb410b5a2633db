/*
 * Serves a REST API under /api/idcard for ID card templates, their version history, placeholder
 * previews, PDF exports and asset listings. Template writes first parse the layout JSON with
 * LayoutParser, and they are rejected when LayoutValidator reports errors. Every successful
 * update, clone or restore, and any create that carries layout JSON, also saves an
 * IdCardTemplateVersion snapshot with the same number as the template's version field. An export
 * saves an IdCardExportTask, renders student or class cards synchronously through
 * PlaceholderResolver and PdfRenderer, writes a temp PDF and records its path on the task for the
 * download endpoint. Most endpoints take the school from extractTenantSchoolId.
 */
package com.solledex.NambaSchool.IdCardDesign;

import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfCopy;
import com.lowagie.text.pdf.PdfReader;
import com.solledex.NambaSchool.DB.TenantContext;
import com.solledex.NambaSchool.IdCardDesign.engine.LayoutParser;
import com.solledex.NambaSchool.IdCardDesign.engine.LayoutValidator;
import com.solledex.NambaSchool.IdCardDesign.engine.PdfRenderer;
import com.solledex.NambaSchool.IdCardDesign.engine.PlaceholderResolver;
import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;
import com.solledex.NambaSchool.studentRegister.StudentDto;
import com.solledex.NambaSchool.studentRegister.StudentIDDto;
import com.solledex.NambaSchool.studentRegister.StudentService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;

import org.springframework.core.io.InputStreamResource;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/idcard")
@AllArgsConstructor
public class IdCardApiController {

    /**
     * Persistence for templates, version snapshots, export tasks and assets, injected through the
     * constructor Lombok generates for all final fields.
     */
    private final IdCardTemplateRepository templateRepository;
    private final IdCardTemplateVersionRepository versionRepository;
    private final IdCardExportTaskRepository exportTaskRepository;
    private final IdCardAssetLibraryRepository assetRepository;

    /**
     * Layout engine steps as the endpoints use them: parse the JSON, validate it, build
     * placeholder values from a student card, then render the PDF bytes.
     */
    private final LayoutParser layoutParser;
    private final LayoutValidator layoutValidator;
    private final PlaceholderResolver placeholderResolver;
    private final PdfRenderer pdfRenderer;
    private final StudentService studentService;

    // ==========================================
    // Template Management APIs
    // ==========================================

    @GetMapping("/templates")
    public ApplicationResponse<List<IdCardTemplate>> getAllTemplates(@RequestParam(required = false) Long schoolId) {
        // An explicit schoolId query parameter overrides the tenant. Without it, a non-numeric or
        // absent tenant falls back to school 1.
        Long tenantSchoolId = (schoolId != null) ? schoolId : extractTenantSchoolId();
        List<IdCardTemplate> list = templateRepository.findBySchoolId(tenantSchoolId);
        return ApplicationResponse.success("Fetched templates", list);
    }

    @GetMapping("/template/{id}")
    public ApplicationResponse<IdCardTemplate> getTemplateById(@PathVariable Long id) {
        // An unknown id yields an error envelope rather than an HTTP 404.
        return templateRepository.findById(id)
                .map(t -> ApplicationResponse.success("Template found", t))
                .orElseGet(() -> ApplicationResponse.error("Template not found"));
    }

    @PostMapping("/templates")
    public ApplicationResponse<IdCardTemplate> createTemplate(@RequestBody IdCardTemplate template) {
        // Only fills in the school when the body omits it, so a client-supplied schoolId is kept
        // as sent.
        if (template.getSchoolId() == null) {
            template.setSchoolId(extractTenantSchoolId());
        }

        // Parse and Validate Layout JSON
        LayoutParser.ParsedLayout parsed = layoutParser.parse(template.getWrapperJson());
        List<String> validationErrors = layoutValidator.validateLayout(parsed);
        if (!validationErrors.isEmpty()) {
            return ApplicationResponse.error("Layout validation failed: " + String.join(", ", validationErrors));
        }

        // Forces version 1 whatever the body carried, so the template matches the first snapshot
        // written below.
        template.setVersion(1);
        IdCardTemplate saved = templateRepository.save(template);

        // Initialize Version History
        if (saved.getWrapperJson() != null) {
            IdCardTemplateVersion version = IdCardTemplateVersion.builder()
                    .templateId(saved.getId())
                    .versionNumber(1)
                    .wrapperJson(saved.getWrapperJson())
                    .createdBy(saved.getCreatedBy() != null ? saved.getCreatedBy() : "Admin")
                    .build();
            versionRepository.save(version);
        }

        return ApplicationResponse.success("Template created successfully", saved);
    }

    @PutMapping("/templates/{id}")
    public ApplicationResponse<IdCardTemplate> updateTemplate(@PathVariable Long id, @RequestBody IdCardTemplate dto) {
        // When the id is unknown, the orElseGet branch returns "Template not found" without
        // parsing the body's layout.
        return templateRepository.findById(id).map(existing -> {
            // Parse and Validate Layout JSON
            LayoutParser.ParsedLayout parsed = layoutParser.parse(dto.getWrapperJson());
            List<String> validationErrors = layoutValidator.validateLayout(parsed);
            if (!validationErrors.isEmpty()) {
                return ApplicationResponse.<IdCardTemplate>error("Layout validation failed: " + String.join(", ", validationErrors));
            }

            // A null stored version counts as 1. For example, a stored 3 becomes 4, and a null
            // becomes 2.
            int nextVersion = (existing.getVersion() != null ? existing.getVersion() : 1) + 1;

            // Only these fields come from the body, so the stored id, schoolId and createdBy stay
            // as they were.
            existing.setTemplateName(dto.getTemplateName());
            existing.setTemplateCategory(dto.getTemplateCategory());
            existing.setOrientation(dto.getOrientation());
            existing.setWidth(dto.getWidth());
            existing.setHeight(dto.getHeight());
            existing.setWrapperJson(dto.getWrapperJson());
            existing.setVersion(nextVersion);
            // updatedBy also becomes the snapshot's createdBy below, so the "Admin" fallback shows
            // up in the history as well.
            existing.setUpdatedBy(dto.getUpdatedBy() != null ? dto.getUpdatedBy() : "Admin");

            // The template is saved before its snapshot, and both carry nextVersion, so the
            // template's version matches the newest snapshot number.
            IdCardTemplate saved = templateRepository.save(existing);

            // Snapshot version entry
            IdCardTemplateVersion version = IdCardTemplateVersion.builder()
                    .templateId(saved.getId())
                    .versionNumber(nextVersion)
                    .wrapperJson(saved.getWrapperJson())
                    .createdBy(saved.getUpdatedBy())
                    .build();
            versionRepository.save(version);

            return ApplicationResponse.success("Template updated successfully V" + nextVersion, saved);
        }).orElseGet(() -> ApplicationResponse.error("Template not found"));
    }

    @DeleteMapping("/templates/{id}")
    public ApplicationResponse<String> deleteTemplate(@PathVariable Long id) {
        // Only the template row goes through the repository here; version and export task rows are
        // not touched by this method.
        templateRepository.deleteById(id);
        return ApplicationResponse.success("Template deleted successfully", "OK");
    }

    @PostMapping("/templates/{id}/clone")
    public ApplicationResponse<IdCardTemplate> cloneTemplate(@PathVariable Long id,
            @RequestParam(required = false) String newName) {
        return templateRepository.findById(id).map(existing -> {
            // " (Copy)" is appended even to a supplied name, so newName "Staff" gives "Staff
            // (Copy)". The clone restarts at version 1 and keeps the source's author and school.
            IdCardTemplate clone = IdCardTemplate.builder()
                    .schoolId(existing.getSchoolId())
                    .templateName((newName != null ? newName : existing.getTemplateName()) + " (Copy)")
                    .templateCategory(existing.getTemplateCategory())
                    .orientation(existing.getOrientation())
                    .width(existing.getWidth())
                    .height(existing.getHeight())
                    .wrapperJson(existing.getWrapperJson())
                    .version(1)
                    .createdBy(existing.getCreatedBy())
                    .build();
            IdCardTemplate saved = templateRepository.save(clone);

            // The clone gets a single fresh snapshot; the source's version history is not carried
            // over.
            IdCardTemplateVersion version = IdCardTemplateVersion.builder()
                    .templateId(saved.getId())
                    .versionNumber(1)
                    .wrapperJson(saved.getWrapperJson())
                    .createdBy(saved.getCreatedBy())
                    .build();
            versionRepository.save(version);

            return ApplicationResponse.success("Template cloned successfully", saved);
        }).orElseGet(() -> ApplicationResponse.error("Template not found"));
    }

    @GetMapping("/templates/{id}/versions")
    public ApplicationResponse<List<IdCardTemplateVersion>> getTemplateVersions(@PathVariable Long id) {
        // Returns the history newest first. An id with no snapshots gives an empty list, not an
        // error.
        List<IdCardTemplateVersion> list = versionRepository.findByTemplateIdOrderByVersionNumberDesc(id);
        return ApplicationResponse.success("Fetched version history", list);
    }

    @PostMapping("/templates/{id}/restore/{versionId}")
    public ApplicationResponse<IdCardTemplate> restoreTemplateVersion(@PathVariable Long id,
            @PathVariable Long versionId) {
        // The version is looked up before the template, so when both are missing the reply is
        // "Version not found".
        return versionRepository.findById(versionId).map(ver -> {
            return templateRepository.findById(id).map(template -> {
                // A restore copies the old JSON forward as a new version instead of rewinding. A
                // template at V5 restoring version 2 becomes V6 with V2's layout, and the message
                // reads "Restored version 2 as V6".
                template.setWrapperJson(ver.getWrapperJson());
                int newVer = (template.getVersion() != null ? template.getVersion() : 1) + 1;
                template.setVersion(newVer);

                IdCardTemplate saved = templateRepository.save(template);

                IdCardTemplateVersion version = IdCardTemplateVersion.builder()
                        .templateId(saved.getId())
                        .versionNumber(newVer)
                        .wrapperJson(saved.getWrapperJson())
                        .createdBy(saved.getUpdatedBy() != null ? saved.getUpdatedBy() : "Admin")
                        .build();
                versionRepository.save(version);

                return ApplicationResponse.success("Restored version " + ver.getVersionNumber() + " as V" + newVer,
                        saved);
            }).orElseGet(() -> ApplicationResponse.error("Template not found"));
        }).orElseGet(() -> ApplicationResponse.error("Version not found"));
    }

    // ==========================================
    // Preview APIs
    // ==========================================

    @PostMapping("/preview")
    public ApplicationResponse<Map<String, Object>> livePreview(@RequestBody IdCardPreviewRequestDto request) {
        try {
            // Preview only parses the layout and does not validate it. Any exception, parsing
            // included, is caught below and returned as "Preview failed: " plus its message.
            LayoutParser.ParsedLayout layout = layoutParser.parse(request.getWrapperJson());

            // student stays null when no studentId is given or the service returns no response,
            // and the resolver is then called with null.
            StudentIDDto student = null;
            if (request.getStudentId() != null) {
                ApplicationResponse<StudentIDDto> studentRes = studentService.getIdCardByStudentId(request.getStudentId(),
                        extractTenantSchoolId());
                if (studentRes != null) {
                    student = studentRes.getData();
                }
            }

            // The client gets both the placeholder values and the parsed layout, so it can draw
            // the card itself without a PDF.
            Map<String, String> registry = placeholderResolver.buildPlaceholderRegistry(student);
            Map<String, Object> result = new HashMap<>();
            result.put("placeholders", registry);
            result.put("parsedLayout", layout);

            return ApplicationResponse.success("Preview generated", result);
        } catch (Exception e) {
            return ApplicationResponse.error("Preview failed: " + e.getMessage());
        }
    }

    // ==========================================
    // Export / Bulk Rendering APIs
    // ==========================================

    @PostMapping("/export")
    public ApplicationResponse<IdCardExportTask> requestExport(@RequestBody IdCardExportRequestDto request) {
        try {
            // The school always comes from the tenant context here; this endpoint accepts no
            // schoolId parameter.
            Long schoolId = extractTenantSchoolId();

            // Defaults are target STUDENT and profile PVC_300DPI, with an expiry one day after the
            // request. totalStudents starts at 1 and the class branch overwrites it.
            IdCardExportTask task = IdCardExportTask.builder()
                    .schoolId(schoolId)
                    .templateId(request.getTemplateId())
                    .targetType(request.getTargetType() != null ? request.getTargetType() : "STUDENT")
                    .targetId(request.getTargetId())
                    .exportProfile(request.getExportProfile() != null ? request.getExportProfile() : "PVC_300DPI")
                    .totalStudents(1)
                    .processedStudents(0)
                    .status("QUEUED")
                    .progressPercentage(0.0)
                    .requestedBy("Admin")
                    .expiresAt(LocalDateTime.now().plusDays(1))
                    .build();

            // The task is saved before rendering, so it has an id and a row. If rendering throws,
            // the catch returns an error and that row keeps status QUEUED.
            IdCardExportTask savedTask = exportTaskRepository.save(task);

            // Render a single student immediately
            if ("STUDENT".equalsIgnoreCase(savedTask.getTargetType()) && request.getTargetId() != null) {
                IdCardTemplate template = templateRepository.findById(request.getTemplateId()).orElse(null);
                // An unknown template skips rendering, so the task stays QUEUED with no file path.
                if (template != null) {
                    LayoutParser.ParsedLayout layout = layoutParser.parse(template.getWrapperJson());
                    ApplicationResponse<StudentIDDto> studentRes = studentService.getIdCardByStudentId(request.getTargetId(),
                            schoolId);
                    StudentIDDto student = studentRes != null ? studentRes.getData() : null;

                    byte[] pdfBytes = pdfRenderer.renderPdf(layout, placeholderResolver.buildPlaceholderRegistry(student));

                    // Save file
                    File tempFile = File.createTempFile("IDCard_" + request.getTargetId() + "_", ".pdf");
                    Files.write(tempFile.toPath(), pdfBytes);

                    savedTask.setStatus("COMPLETED");
                    savedTask.setProcessedStudents(1);
                    savedTask.setProgressPercentage(100.0);
                    savedTask.setFilePath(tempFile.getAbsolutePath());
                    exportTaskRepository.save(savedTask);
                }
            } else if ("CLASS".equalsIgnoreCase(savedTask.getTargetType()) && request.getTargetId() != null) {
                // Render the cards of the class's active students, one after another, into one PDF
                IdCardTemplate template = templateRepository.findById(request.getTemplateId()).orElse(null);
                // The roster is fetched even when the template is missing. In that case neither
                // branch below runs, and the task stays QUEUED.
                List<StudentDto> students = studentService.findStudentsByClassId(request.getTargetId()).getData();
                // An empty or null roster completes with zero counts and no file path, so a later
                // download of this task answers 404.
                if (template != null && (students == null || students.isEmpty())) {
                    savedTask.setStatus("COMPLETED");
                    savedTask.setTotalStudents(0);
                    savedTask.setProcessedStudents(0);
                    savedTask.setProgressPercentage(100.0);
                    exportTaskRepository.save(savedTask);
                } else if (template != null && students != null) {
                    LayoutParser.ParsedLayout layout = layoutParser.parse(template.getWrapperJson());
                    // Each student's PDF is rendered separately, and PdfCopy then appends its
                    // pages into one in-memory document. open must come before addPage, and close
                    // must come before toByteArray, or the output is incomplete.
                    ByteArrayOutputStream pdf = new ByteArrayOutputStream();
                    Document document = new Document();
                    PdfCopy copy = new PdfCopy(document, pdf);
                    document.open();
                    for (StudentDto student : students) {
                        // If the service returns no response for a student, getData throws, and
                        // the catch turns the whole class export into an error.
                        StudentIDDto card = studentService.getIdCardByStudentId(student.getId(), schoolId).getData();
                        PdfReader reader = new PdfReader(pdfRenderer.renderPdf(layout, placeholderResolver.buildPlaceholderRegistry(card)));
                        // PdfReader numbers pages from 1, so the loop runs from 1 to the page
                        // count inclusive; a two-page render adds pages 1 and 2.
                        for (int page = 1; page <= reader.getNumberOfPages(); page++) {
                            copy.addPage(copy.getImportedPage(reader, page));
                        }
                    }
                    document.close();

                    File tempFile = File.createTempFile("IDCard_Class_" + request.getTargetId() + "_", ".pdf");
                    Files.write(tempFile.toPath(), pdf.toByteArray());

                    savedTask.setStatus("COMPLETED");
                    // The counts equal the roster size. For example, 30 students give total 30,
                    // processed 30 and 100 percent.
                    savedTask.setTotalStudents(students.size());
                    savedTask.setProcessedStudents(students.size());
                    savedTask.setProgressPercentage(100.0);
                    savedTask.setFilePath(tempFile.getAbsolutePath());
                    exportTaskRepository.save(savedTask);
                }
            }

            // Success is returned even when nothing was rendered. The caller reads the task's
            // status and filePath to see the outcome.
            return ApplicationResponse.success("Export requested successfully", savedTask);
        } catch (Exception e) {
            return ApplicationResponse.error("Export request failed: " + e.getMessage());
        }
    }

    @GetMapping("/export/tasks")
    public ApplicationResponse<List<IdCardExportTask>> getExportTasks() {
        // Lists the current tenant school's tasks, newest first.
        List<IdCardExportTask> tasks = exportTaskRepository.findBySchoolIdOrderByCreatedAtDesc(extractTenantSchoolId());
        return ApplicationResponse.success("Fetched export tasks", tasks);
    }

    @GetMapping("/export/download/{taskId}")
    public ResponseEntity<InputStreamResource> downloadExportFile(@PathVariable Long taskId) {
        try {
            IdCardExportTask task = exportTaskRepository.findById(taskId).orElse(null);
            // A task of another school is answered with the same 404 as a missing task or one
            // without a file.
            if (task == null || task.getFilePath() == null || !extractTenantSchoolId().equals(task.getSchoolId())) {
                return ResponseEntity.notFound().build();
            }

            // The recorded temp file may no longer be on disk, and then the reply is also 404.
            File file = new File(task.getFilePath());
            if (!file.exists()) {
                return ResponseEntity.notFound().build();
            }

            InputStream is = new FileInputStream(file);
            HttpHeaders headers = new HttpHeaders();
            // The download name comes from the task id, not the temp file name, so task 17
            // downloads as IDCard_Export_17.pdf.
            headers.add(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=IDCard_Export_" + taskId + ".pdf");
            return ResponseEntity.ok()
                    .headers(headers)
                    .contentLength(file.length())
                    .contentType(MediaType.APPLICATION_PDF)
                    .body(new InputStreamResource(is));
        } catch (Exception e) {
            // Any failure while opening the file yields a 500 with an empty body.
            return ResponseEntity.internalServerError().build();
        }
    }

    // ==========================================
    // Asset Library APIs
    // ==========================================

    @GetMapping("/assets")
    public ApplicationResponse<List<IdCardAssetLibrary>> getAssets(@RequestParam(required = false) String category) {
        Long schoolId = extractTenantSchoolId();
        List<IdCardAssetLibrary> assets;
        // A blank or whitespace-only category means no filter. A non-blank value is passed
        // untrimmed, so " logo" matches only that exact stored string.
        if (category != null && !category.trim().isEmpty()) {
            assets = assetRepository.findBySchoolIdAndAssetCategory(schoolId, category);
        } else {
            assets = assetRepository.findBySchoolId(schoolId);
        }
        return ApplicationResponse.success("Fetched assets", assets);
    }

    // ==========================================
    // Helper Methods
    // ==========================================

    private Long extractTenantSchoolId() {
        // The tenant id is used as the school id only when it is all digits: "12" gives 12, while
        // "school12" or null give 1.
        try {
            String tenant = TenantContext.getCurrentTenant();
            if (tenant != null && tenant.matches("\\d+")) {
                return Long.parseLong(tenant);
            }
        } catch (Exception ignore) {
        }
        // Also reached when getCurrentTenant throws, or when a digit string too large for a long
        // makes parseLong throw.
        return 1L;
    }
}
