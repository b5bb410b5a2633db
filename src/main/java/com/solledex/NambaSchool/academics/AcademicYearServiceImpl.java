/*
 * Creates, lists, fetches, updates and deletes academic years through the DAO, with the mapper
 * converting between request DTOs and entities. Create and update follow the same steps. They
 * reject an end date before the start date and reject ranges that overlap a stored year. They then
 * name the year from its start and end years and, when the request marks it active, switch every
 * other active year off. Failures come back as error responses rather than thrown exceptions, and
 * the two transactional methods mark their transaction rollback-only when they catch one.
 */
package com.solledex.NambaSchool.academics;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;
import com.solledex.NambaSchool.authentication.AuthenticationService;
import com.solledex.NambaSchool.user.UserDao;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

@Service
@RequiredArgsConstructor
public class AcademicYearServiceImpl implements AcademicYearService {

    private final AcademicYearDao academicYearDao;
    private final AcademicYearMapper academicYearMapper;
    private final UserDao userDao;
    private final AuthenticationService authenticationService;

    /**
     * Both dto dates must be non-null; a null date throws inside the try and comes back as an
     * error response after the rollback below.
     */
    @Override
    @Transactional
    public ApplicationResponse<AcademicYear> createAcademicYear(String token, AcademicYearDto dto) {
        try {
            if (dto.getEndDate().isBefore(dto.getStartDate())) {
                return ApplicationResponse.error("End date cannot be earlier than start date.");
            }

            // Any stored year the DAO reports as overlapping blocks creation; only the first
            // match's name is reported.
            List<AcademicYear> overlapping =
                    academicYearDao.findOverlappingAcademicYears(dto.getStartDate(), dto.getEndDate());
            if (!overlapping.isEmpty()) {
                return ApplicationResponse.error(
                        "Academic year overlaps with an existing year: " + overlapping.get(0).getName());
            }

            // Only the calendar years are used, e.g. start year 2024 and end year 2025 give the
            // name 2024-2025.
            String name = dto.getStartDate().getYear() + "-" + dto.getEndDate().getYear();

            AcademicYear academicYear = academicYearMapper.mapRequestToEntity(dto);
            academicYear.setName(name);

            // Activating the new year deactivates every currently active one, each saved one by
            // one through the same DAO method used for inserts. A null deleted flag is filled with
            // false before each save. A null or false status skips this block and leaves other
            // years untouched.
            if (Boolean.TRUE.equals(dto.getStatus())) {
                academicYear.setStatus(true);
                List<AcademicYear> otherActiveYears =
                        academicYearDao.findAll().stream()
                                .filter(ay -> Boolean.TRUE.equals(ay.getStatus()))
                                .toList();
                for (AcademicYear other : otherActiveYears) {
                    other.setStatus(false);
                    if (other.getDeleted() == null) {
                        other.setDeleted(false);
                    }
                    academicYearDao.createAcademicYear(other);
                }
            }

            // Defaults the deleted flag so the saved row does not carry null there.
            if (academicYear.getDeleted() == null) {
                academicYear.setDeleted(false);
            }

            AcademicYear saved = academicYearDao.createAcademicYear(academicYear);
            return ApplicationResponse.success("Successfully created AcademicYear", saved);
        } catch (Exception e) {
            // The exception is swallowed to return an error response, so the transaction must be
            // marked rollback-only explicitly. Otherwise Spring would commit partial writes, such
            // as other years already switched off.
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            // Walks to the deepest cause so the reported message is the underlying error rather
            // than a wrapper's.
            Throwable root = e;
            while (root.getCause() != null) root = root.getCause();
            return ApplicationResponse.error(
                    "An error occurred while createAcademicYear: " + root.getMessage());
        }
    }

    @Override
    public ApplicationResponse<List<AcademicYearDto>> findAll() {
        try {

            List<AcademicYear> academicYears = academicYearDao.findAll();
            // An empty table is reported as an error response, not as a successful empty list.
            if (academicYears.isEmpty()) {
                return ApplicationResponse.error("AcademicYear not found");
            }

            List<AcademicYearDto> academicYearDtos =
                    academicYears.stream()
                            .map(academicYearMapper::mapEntityToDto)
                            .collect(Collectors.toList());

            return ApplicationResponse.success("Successfully find all AcademicYear", academicYearDtos);
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while get all AcademicYear" + e.getMessage());
        }
    }

    @Override
    public ApplicationResponse<AcademicYearDto> findById(Long id) {
        try {
            // Returns the mapped DTO, or an error response when no row has this id.
            Optional<AcademicYear> optional = academicYearDao.findById(id);
            if (optional.isPresent()) {
                AcademicYearDto academicYearDto = academicYearMapper.mapEntityToDto(optional.get());
                return ApplicationResponse.success("Successfully find AcademicYear id", academicYearDto);
            }
            return ApplicationResponse.error("AcademicYear id is not find");
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while find by AcademicYear id" + e.getMessage());
        }
    }

    @Override
    @Transactional
    public ApplicationResponse<AcademicYear> updateById(Long id, AcademicYearDto dto) {
        try {

            // A missing id throws into the catch block, giving an error response and a rollback.
            // Date checks and renaming below run only when both dates are supplied.
            AcademicYear academicYear =
                    academicYearDao
                            .findById(id)
                            .orElseThrow(() -> new RuntimeException("AcademicYear not found with ID: " + id));
            if (dto.getStartDate() != null && dto.getEndDate() != null) {
                if (dto.getEndDate().isBefore(dto.getStartDate())) {
                    return ApplicationResponse.error("End date cannot be earlier than start date.");
                }

                List<AcademicYear> overlapping =
                        academicYearDao.findOverlappingAcademicYears(dto.getStartDate(), dto.getEndDate()).stream()
                                .filter(ay -> !ay.getId().equals(id))
                                .toList();

                if (!overlapping.isEmpty()) {
                    return ApplicationResponse.error(
                            "Updated dates overlap with existing academic year: "
                                    + overlapping.get(0).getName());
                }

                String newName = dto.getStartDate().getYear() + "-" + dto.getEndDate().getYear();
                academicYear.setName(newName);
            }
            // Request fields are applied to the loaded entity before the active-status handling
            // below runs.
            academicYearMapper.updateRequestFromEntity(academicYear, dto);

            if (Boolean.TRUE.equals(dto.getStatus())) {
                academicYear.setStatus(true);
                // Same deactivation as in create, but the year being updated is filtered out so it
                // is not switched off and saved twice.
                List<AcademicYear> otherActiveYears =
                        academicYearDao.findAll().stream()
                                .filter(
                                        ay ->
                                                !ay.getId().equals(id) && Boolean.TRUE.equals(ay.getStatus()))
                                .toList();

                for (AcademicYear other : otherActiveYears) {
                    other.setStatus(false);
                    if (other.getDeleted() == null) {
                        other.setDeleted(false);
                    }
                    academicYearDao.createAcademicYear(other);
                }
            }
            if (academicYear.getDeleted() == null) {
                academicYear.setDeleted(false);
            }

            // The DAO's create method also serves as the save for this already-loaded entity.
            AcademicYear saved = academicYearDao.createAcademicYear(academicYear);
            return ApplicationResponse.success("Successfully updated AcademicYear", saved);
        } catch (Exception e) {
            // Rollback-only for the same reason as in create, since the caught exception would
            // otherwise let partial changes commit.
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            Throwable root = e;
            while (root.getCause() != null) root = root.getCause();
            return ApplicationResponse.error("An error occurred while updating AcademicYear: " + root.getMessage());
        }
    }

    @Override
    public ApplicationResponse<AcademicYear> deleteById(Long id) {
        try {
            // Checking existence first gives an unknown id its own error instead of reaching the
            // delete call.
            Optional<AcademicYear> exist = academicYearDao.findById(id);
            if (exist.isEmpty()) {
                return ApplicationResponse.error("Academic Year ID not found");
            }
            academicYearDao.deleteById(id);
            return ApplicationResponse.success("Academic Year deleted successfully", null);
        } catch (Exception e) {
            Throwable root = e;
            while (root.getCause() != null) {
                root = root.getCause();
            }

            // Falls back to the top-level message when the deepest cause has none; msg can still
            // end up null.
            String msg = root.getMessage() != null ? root.getMessage() : e.getMessage();
            // A foreign key failure means other rows still reference this year, so the response
            // asks for the linked class assignments to be removed first.
            if (msg != null && msg.contains("foreign key constraint fails")) {
                return ApplicationResponse.error(
                        "Cannot delete Academic Year because one or more classes are linked to it. "
                                + "Please remove those class assignments before deleting.");
            }

            return ApplicationResponse.error("Failed to delete Academic Year: " + msg);
        }
    }
}
