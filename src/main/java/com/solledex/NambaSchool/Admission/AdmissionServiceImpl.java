/*
 * Admission service that turns each request into an ApplicationResponse and catches exceptions
 * instead of throwing them. A single save first rejects a duplicate admission number, then maps
 * the DTO to an entity and saves it. A bulk save checks every row and matches existing records by
 * admission number plus standard to decide between update and create. It then either saves the
 * whole batch or marks the transaction rollback-only. Reads map entities back to DTOs through the
 * mapper, delete turns database failure text into readable messages, and update checks email and
 * mobile uniqueness before applying the DTO.
 */
package com.solledex.NambaSchool.Admission;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;
import com.solledex.NambaSchool.appplicationresponse.BulkUploadError;
import com.solledex.NambaSchool.email.EmailSender;

import jakarta.transaction.Transactional;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Service;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

@Service
@RequiredArgsConstructor
public class AdmissionServiceImpl implements AdmissionService {

    @Autowired
    private AdmissionDao admissionDao;

    @Autowired
    private PasswordEncoder encoder;

    @Autowired
    private AdmissionValidation admissionValidation;

    @Autowired
    private EmailSender emailSender;

    @Autowired
    private AdmissionMapper admissionMapper;

    private final AdmissionRepository admissionRepository;

    @Override
    public ApplicationResponse<Admission> saveAdmission(AdmissionDto admissionDto, String Token) {
        try {
            // A null admission number skips the duplicate check entirely, so uniqueness is only
            // enforced when a number is supplied.
            if (admissionDto.getAdmissionNumber() != null && admissionDao.isAdmissionNumberExists(admissionDto.getAdmissionNumber())) {
                return ApplicationResponse.error("Admission Number '" + admissionDto.getAdmissionNumber() + "' is already registered.");
            }

            Admission admission = admissionMapper.mapRequestToEntity(admissionDto);

            Admission saveAdmission = admissionDao.saveAdmission(admission);

            return ApplicationResponse.success("Successfully create admission details", saveAdmission);

        } catch (Exception e) {
            // Any failure in lookup, mapping or saving comes back as an error response carrying
            // the exception message, so callers never see the exception itself.
            return ApplicationResponse.error("An error occurred while save admission"+e.getMessage());

        }
    }

    @Override
    @Transactional
    public ApplicationResponse<?> saveAdmissions(List<AdmissionDto> admissionDtos, String token) {
        List<BulkUploadError> errors = new ArrayList<>();
        List<Admission> admissionsToSave = new ArrayList<>();
        int rowNumber = 1;

        try {
            for (AdmissionDto dto : admissionDtos) {
                // The number is trimmed before the emptiness check, so a value of only spaces
                // counts as missing.
                if (dto.getAdmissionNumber() == null || dto.getAdmissionNumber().trim().isEmpty()) {
                    errors.add(new BulkUploadError(rowNumber, "admissionNumber", "Admission number is required"));
                    rowNumber++;
                    continue;
                }

                if (dto.getStandard() == null) {
                    errors.add(new BulkUploadError(rowNumber, "standard", "Class/Standard is required"));
                    rowNumber++;
                    continue;
                }

                // The match key is the pair of admission number and standard, so the same number
                // under a different standard creates a new record instead of updating.
                Optional<Admission> existingAdmission = admissionRepository.findByAdmissionNumberAndStandard(dto.getAdmissionNumber(),
                        dto.getStandard());

                // A mapping failure is recorded against this row rather than aborting, so every
                // remaining row is still checked and all errors come back together.
                try {
                    if (existingAdmission.isPresent()) {
                        // Update
                        Admission admission = existingAdmission.get();
                        admissionMapper.updateRequestFromEntity(admission, dto);
                        admissionsToSave.add(admission);
                    } else {
                        // Create new
                        Admission admission = admissionMapper.mapRequestToEntity(dto);
                        admissionsToSave.add(admission);
                    }
                } catch (Exception e) {
                    errors.add(new BulkUploadError(rowNumber, "GENERAL",
                            e.getMessage() != null ? e.getMessage() : "Error processing admission"));
                }
                rowNumber++;
            }

            // Rows matched above are managed and already changed, so the transaction is rolled
            // back as well as saveAll skipped; a failed batch writes nothing.
            if (!errors.isEmpty()) {
                TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
                return ApplicationResponse.error("Validation failed in bulk upload", errors);
            }

            // Save all
            admissionRepository.saveAll(admissionsToSave);

            // On success the response data is the number of rows saved, not the entities.
            return ApplicationResponse.success("Admissions uploaded successfully", admissionsToSave.size());

        } catch (Exception e) {
            // Any failure outside the per-row handling, including one from saveAll, also marks the
            // transaction rollback-only so nothing from the batch is written.
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            Throwable rootCause = e;
            // Walks down the cause chain to the innermost exception; the self-reference check
            // stops the loop on an exception that names itself as its cause.
            while (rootCause.getCause() != null && rootCause != rootCause.getCause()) {
                rootCause = rootCause.getCause();
            }
            String message = rootCause.getMessage() != null ? rootCause.getMessage() : e.getMessage();
            return ApplicationResponse.error("Bulk upload failed: " + message);
        }
    }

    @Override
    public ApplicationResponse<List<AdmissionDto>> getAllAdmissions() {

        try {
            List<Admission> admissions = admissionDao.getAllAdmission();

            // An empty table is reported as an error rather than a success with an empty list.
            if (admissions.isEmpty()) {
                return ApplicationResponse.error("Admission id  not found");
            } else {

                List<AdmissionDto> admissionDtos = admissions.stream().map(admissionMapper::mapEntityToDto)
                        .collect(Collectors.toList());
                return ApplicationResponse.success("Successfully find all Admission", admissionDtos);
            }

        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while get all admission"+e.getMessage());
        }

    }

    @Override
    public ApplicationResponse<AdmissionDto> findByAdmissionId(Long id) {
        try {
            Optional<Admission> optional = admissionDao.findByAdmissionId(id);
            if (optional.isPresent()) {
                AdmissionDto admissionDto = admissionMapper.mapEntityToDto(optional.get());
                return ApplicationResponse.success("Successfully find Admission id", admissionDto);
            }
            return ApplicationResponse.error("Admission id is not find");

        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while find by admission id" + e.getMessage());
        }

    }

    @Override
    public ApplicationResponse<List<AdmissionDto>> findAdmissionsByClassId(Long id) {
        try {
            // The id argument is passed through as the standard to filter by, and an empty result
            // is again reported as an error.
            List<Admission> admissions = admissionDao.findbyStandard(id);

            if (admissions.isEmpty()) {
                return ApplicationResponse.error("Admission id  not found");
            } else {

                List<AdmissionDto> admissionDtos = admissions.stream().map(admissionMapper::mapEntityToDto)
                        .collect(Collectors.toList());
                return ApplicationResponse.success("Successfully find all Admission", admissionDtos);
            }

        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while get all admission" + e.getMessage());
        }
    }

    @Override
    @Transactional
    public ApplicationResponse<Admission> deleteByAdmissionId(Long id) {
        try {
            // Existence is checked first so a missing id gets its own message instead of surfacing
            // as a failure from the delete call.
            Optional<Admission> existAdmissionId = admissionDao.findByAdmissionId(id);

            if (existAdmissionId.isEmpty()) {
                return ApplicationResponse.error("Admission ID not found");
            }

            admissionDao.deleteByAdmissionId(id);

            return ApplicationResponse.success("Admission deleted successfully", null);
        } catch (Exception e) {
            // The innermost cause usually carries the database's own text, which the checks below
            // match against.
            Throwable rootCause = e;
            while (rootCause.getCause() != null && rootCause != rootCause.getCause()) {
                rootCause = rootCause.getCause();
            }
            String message = rootCause.getMessage() != null ? rootCause.getMessage() : e.getMessage();

            // Matching is on lower-cased message text, so a foreign-key failure reported with this
            // wording is turned into a message about linked records.
            if (message != null && message.toLowerCase().contains("foreign key constraint fails")) {
                return ApplicationResponse.error(
                        "Cannot delete this admission because linked records exist in other modules (like attendance, marks, or fees). Please remove those records first.");
            }
            // Covers a failure whose message mentions a rollback-only transaction rather than the
            // constraint itself.
            if (message != null && message.toLowerCase().contains("rollback-only")) {
                return ApplicationResponse.error(
                        "Transaction rolled back due to constraint violation or related data dependency. Please check related admission records.");
            }

            return ApplicationResponse.error("An unexpected error occurred while deleting admission.");
        }

    }

    @Override
    public ApplicationResponse<Admission> updateByAdmissionId(AdmissionDto admissionDto, Long id) {
        try {
            Optional<Admission> stuOptional = admissionDao.findByAdmissionId(id);
            // A missing id throws here and is caught below, returning an error ending in
            // "Admission not found".
            Admission admission = stuOptional.orElseThrow(
                    () -> new RuntimeException("Admission not found"));
            // A null email skips the check; a match on this same id is allowed, so a record may
            // keep its own email.
            Optional<Admission> emailExists = admissionDto.getEmail() == null ? Optional.empty() : admissionRepository.findByEmail(admissionDto.getEmail());
            if (emailExists.isPresent() && !emailExists.get().getId().equals(id)) {
                return ApplicationResponse.error("Email already exists: " + admissionDto.getEmail());
            }

            Optional<Admission> mobileExists = admissionDto.getMobile() == null ? Optional.empty() : admissionRepository.findByMobile(admissionDto.getMobile());
            if (mobileExists.isPresent() && !mobileExists.get().getId().equals(id)) {
                return ApplicationResponse.error("Mobile number already exists: " + admissionDto.getMobile());
            }

            // Changes are copied onto the loaded entity only after both uniqueness checks pass.
            admissionMapper.updateRequestFromEntity(admission, admissionDto);

            Admission saveAdmission = admissionDao.updateByAdmissionId(admission);

            return ApplicationResponse.success("Successfully update admission id", saveAdmission);

        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while update by admission id" + e.getMessage());
        }

    }
}
