/*
 * Manages dropdown records through the repository and maps every read result to DTOs with toDto.
 * Writes for a module and dropdown name look at two scopes, the shared school 0 records and the
 * caller's school. createOrUpdateDropdown rejects any value already present in either scope, then
 * appends to the school's own record or creates one. updateDropdown instead replaces the values of
 * an existing record outright. Reads return active records across all schools, active records of
 * one school plus school 0, or every record.
 */
package com.solledex.NambaSchool.dynamicDropdown;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class DynamicDropdownServiceImpl implements DynamicDropdownService {

    /**
     * Sole collaborator, injected through the Lombok constructor; every read and write goes
     * through it.
     */
    private final DynamicDropdownRepository repo;

    @Override
    public ApplicationResponse<Long> createOrUpdateDropdown(DynamicDropdownDTO dto) {
        // Any exception, such as a null schoolId rejected by List.of or a null value list in the
        // request, becomes an error response instead of being thrown.
        try {
            // Check for duplicates in fallback (school 0) or specific school
            List<DynamicDropdown> existingList = repo.findByDropdownNameAndModuleNameAndSchoolIdIn(
                    dto.getDropdownName(), dto.getModuleName(), List.of(0L, dto.getSchoolId())
            );

            // Check if any duplicate value already exists
            for (DynamicDropdown dd : existingList) {
                List<String> existingValues = dd.getDropdownValues();
                // Example: a stored record holds [A, B] and the request sends [B, C], so
                // duplicates is [B] and nothing is saved, even when the clash is with the school 0
                // record rather than the school's own.
                List<String> duplicates = dto.getDropdownValues().stream()
                        .filter(existingValues::contains)
                        .collect(Collectors.toList());
                if (!duplicates.isEmpty()) {
                    // Returns at the first record with a clash, so only that record's duplicates
                    // are reported.
                    return ApplicationResponse.error("Duplicate values found in existing dropdown: " + duplicates);
                }
            }

            // Find if update is needed for this specific schoolId
            Optional<DynamicDropdown> existing = existingList.stream()
                    .filter(d -> d.getSchoolId().equals(dto.getSchoolId()))
                    .findFirst();

            // No requested value exists in either scope at this point, so appending cannot repeat
            // a stored value; when schoolId is 0, both scopes are the same record.
            if (existing.isPresent()) {
                // Update the existing record with new values appended
                DynamicDropdown existingDropdown = existing.get();

                // Copies into a new ArrayList before appending so the entity's current list is not
                // changed in place; [A, B] plus [C] becomes [A, B, C].
                List<String> updatedValues = new ArrayList<>(existingDropdown.getDropdownValues());
                updatedValues.addAll(dto.getDropdownValues());

                existingDropdown.setDropdownValues(updatedValues);
                // A missing status reactivates the record instead of keeping its old status,
                // unlike updateDropdown.
                existingDropdown.setStatus(dto.getStatus() != null ? dto.getStatus() : true);

                DynamicDropdown updated = repo.save(existingDropdown);
                return ApplicationResponse.success("Dropdown updated successfully", updated.getId());
            } else {
                // Create a new dropdown entry
                DynamicDropdown newDropdown = DynamicDropdown.builder()
                        .schoolId(dto.getSchoolId())
                        .moduleName(dto.getModuleName())
                        .dropdownName(dto.getDropdownName())
                        .dropdownValues(dto.getDropdownValues()) // List directly
                        .status(dto.getStatus() != null ? dto.getStatus() : true)
                        .build();

                // The new record belongs to the request's school only; school 0 records change
                // only when the request itself uses school 0.
                DynamicDropdown saved = repo.save(newDropdown);
                return ApplicationResponse.success("Dropdown created successfully", saved.getId());
            }

        } catch (Exception e) {
            // The exception message is passed into the error text returned to the caller.
            return ApplicationResponse.error("Failed to create or update dropdown: " + e.getMessage());
        }
    }

    @Override
    public ApplicationResponse<List<DynamicDropdownDTO>> getDropdownsByField(String moduleName, String dropdownName) {
        // Status is filtered in the query and school is ignored, so active records from every
        // school come back.
        List<DynamicDropdown> list = repo.findByDropdownNameAndModuleNameAndStatusTrue(dropdownName, moduleName);
        List<DynamicDropdownDTO> dtos = list.stream().map(this::toDto).collect(Collectors.toList());
        return ApplicationResponse.success("Fetched dropdowns", dtos);
    }

    @Override
    public ApplicationResponse<List<DynamicDropdownDTO>> getAllDropdowns() {
        // Includes inactive records, unlike the two field lookups.
        List<DynamicDropdownDTO> all = repo.findAll().stream().map(this::toDto).collect(Collectors.toList());
        return ApplicationResponse.success("Fetched all dropdowns", all);
    }

    @Override
    public ApplicationResponse<String> deleteDropdown(Long id) {
        // There is no try block here, so any repository exception reaches the caller.
        repo.deleteById(id);
        return ApplicationResponse.success("Deleted successfully", "OK");
    }

    @Override
    public ApplicationResponse<List<DynamicDropdownDTO>> getDropdownByFieldAndSchool(String moduleName, String dropdownName,Long schoolId) {
        // Combines the shared school 0 entries with the school's own.
        List<Long> schoolScope = List.of(0L, schoolId);
        List<DynamicDropdown> list = repo.findByDropdownNameAndModuleNameAndSchoolIdIn(dropdownName, moduleName, schoolScope);
        // Inactive records are dropped in memory after loading, rather than in the query as
        // getDropdownsByField does.
        List<DynamicDropdownDTO> dtos = list.stream()
                .filter(DynamicDropdown::getStatus)
                .map(this::toDto)
                .collect(Collectors.toList());
        return ApplicationResponse.success("Dropdowns fetched", dtos);
    }

    @Override
    public ApplicationResponse<DynamicDropdown> updateDropdown(DynamicDropdownDTO request) {
        try {
            // Matches the exact school only, with no school 0 fallback and no merging.
            Optional<DynamicDropdown> optional = repo.findByDropdownNameAndModuleNameAndSchoolId(
                    request.getDropdownName(),
                    request.getModuleName(),
                    request.getSchoolId()
            );

            if (optional.isEmpty()) {
                return ApplicationResponse.error("Dropdown not found for given school/module/field");
            }

            DynamicDropdown dropdown = optional.get();
            // Replaces the whole list without the duplicate check done on create; stored [A, B]
            // with request [C] becomes [C].
            dropdown.setDropdownValues(request.getDropdownValues());
            // A null status keeps the record's current status.
            dropdown.setStatus(request.getStatus() != null ? request.getStatus() : dropdown.getStatus());

            DynamicDropdown updated = repo.save(dropdown);
            return ApplicationResponse.success("Dropdown updated successfully", updated);
        } catch (Exception e) {
            return ApplicationResponse.error("Error updating dropdown: " + e.getMessage());
        }
    }


    /**
     * Shared mapping for all three read methods, carrying id and status along with the other
     * fields.
     */
    private DynamicDropdownDTO toDto(DynamicDropdown d) {
        return DynamicDropdownDTO.builder()
                .id(d.getId())
                .schoolId(d.getSchoolId())
                .moduleName(d.getModuleName())
                .dropdownName(d.getDropdownName())
                .dropdownValues(d.getDropdownValues())
                .status(d.getStatus())
                .build();
    }
}
