/*
 * Stores fee structures for an academic year and a set of classes. Each structure is made of fee
 * header amounts plus installment splitups that must add up to the same total. Create and update
 * validate the request and reject headers already used for that year and class. They then rebuild
 * categories and splitups, turn percentage splitups into values from the category total, compare
 * both totals within EPS, save, and ask the student fees service to assign fees to each requested
 * class. Caught exceptions in create and update mark the transaction rollback-only before an error
 * response is returned. Delete refuses any structure already linked to student fees.
 */
package com.solledex.NambaSchool.feesInformation;

import com.solledex.NambaSchool.ClassEntity.ClassEntity;
import com.solledex.NambaSchool.ClassEntity.ClassEntityRepository;
import com.solledex.NambaSchool.academics.AcademicYear;
import com.solledex.NambaSchool.academics.AcademicYearRepository;
import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;
import com.solledex.NambaSchool.feesCategory.Category;
import com.solledex.NambaSchool.feesCategory.CategoryRepository;
import com.solledex.NambaSchool.feesTemplate.FeesCategory;
import com.solledex.NambaSchool.feesTemplate.FeesCategoryDto;
import com.solledex.NambaSchool.studentfees.StudentFeesRepo;
import com.solledex.NambaSchool.studentfees.StudentFeesService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

@Service
@RequiredArgsConstructor
public class FeesInformationServiceImpl implements FeesInformationService {

    private final FeesInformationRepository feesInformationRepository;
    private final AcademicYearRepository academicYearRepository;
    private final ClassEntityRepository classEntityRepository;
    private final CategoryRepository categoryRepository;
    private final FeesInformationMapper mapper;
    private final StudentFeesService studentFeesService;
    private final StudentFeesRepo studentFeesRepository;
    /**
     * Tolerance for comparing the category total with the splitup total: 10000 against 9999.995
     * passes, but 10000 against 9999.98 (off by 0.02) fails.
     */
    private static final double EPS = 0.01;

    @Override
    @Transactional(readOnly = true)
    public ApplicationResponse<List<FeesInformationDto>> findAll() {
        try {
            List<FeesInformation> list = feesInformationRepository.findAll();
            // An empty table is reported as an error, not as a success with an empty list.
            if (list.isEmpty()) {
                return ApplicationResponse.error("No FeesInformation found");
            }
            List<FeesInformationDto> dtos = list.stream().map(mapper::mapEntityToDto).collect(Collectors.toList());
            return ApplicationResponse.success("Successfully found all FeesInformation", dtos);
        } catch (Exception e) {
            // Any failure while loading or mapping becomes an error response that carries the
            // exception message.
            return ApplicationResponse.error("Error fetching fees: " + e.getMessage());
        }
    }

    @Override
    @Transactional(readOnly = true)
    public ApplicationResponse<FeesInformationDto> findById(Long id) {
        // A missing id yields an error response instead of an exception.
        return feesInformationRepository.findById(id)
                .map(fi -> ApplicationResponse.success("FeesInformation found", mapper.mapEntityToDto(fi)))
                .orElseGet(() -> ApplicationResponse.error("FeesInformation not found with id: " + id));
    }

    @Override
    @Transactional
    public ApplicationResponse<FeesInformationDto> createFees(FeesInformationDto dto) {
        try {
           // 1. Validation
            if (dto.getAcademicId() == null) return ApplicationResponse.error("academicId is required");
            if (dto.getClassId() == null || dto.getClassId().isEmpty()) return ApplicationResponse.error("At least one classId is required");
            if (dto.getFeesCategories() == null || dto.getFeesCategories().isEmpty()) return ApplicationResponse.error("At least one fees category is required");
            if (dto.getSplitups() == null || dto.getSplitups().isEmpty()) return ApplicationResponse.error("At least one splitup is required");

            // Set.add returns false on a repeat, so [3, 5, 3] fails at the second 3; a null
            // categoryId is kept once, and a second null also counts as a duplicate.
            Set<Long> uniqueCategoryIds = new HashSet<>();
            for (FeesCategoryDto cat : dto.getFeesCategories()) {
                if (!uniqueCategoryIds.add(cat.getCategoryId())) return ApplicationResponse.error("Duplicate Fees Header in request: categoryId " + cat.getCategoryId());
            }
            // Checks the database for any requested header already held by a structure of the same
            // year on any requested class. It runs before the year and classes are looked up, so
            // unknown ids only fail further down.
            Long existingCount = feesInformationRepository.countExistingFeesHeaders(dto.getAcademicId(), dto.getClassId(), dto.getFeesCategories().stream().map(FeesCategoryDto::getCategoryId).toList());
            if (existingCount > 0) return ApplicationResponse.error("Some Fees Headers are already assigned for this School/Class/Academic Year.");

            // 2. Fetch entities
            AcademicYear academic = academicYearRepository.findById(dto.getAcademicId()).orElseThrow(() -> new IllegalArgumentException("AcademicYear not found: " + dto.getAcademicId()));
            // A missing year throws above and is caught below; here, any requested class id
            // without a row makes the sizes differ and rejects the request.
            List<ClassEntity> classes = classEntityRepository.findAllById(dto.getClassId());
            if (classes.size() != dto.getClassId().size()) return ApplicationResponse.error("One or more classIds are invalid");

            // 3. Build Entity
            FeesInformation fi = mapper.mapRequestToEntity(dto);
            fi.setAcademicYear(academic);
            // Wrapped in a new ArrayList so the entity holds its own mutable list, which
            // updateFees later clears and refills in place.
            fi.setClassEntities(new ArrayList<>(classes));

           // 4. Set categories
            double totalFromCategories = 0.0;
            // Each header is looked up by id, and a missing one throws into the
            // IllegalArgumentException handler; a null amount counts as 0.
            List<FeesCategory> categories = new ArrayList<>();
            for (FeesCategoryDto catDto : dto.getFeesCategories()) {
                Category category = categoryRepository.findById(catDto.getCategoryId()).orElseThrow(() -> new IllegalArgumentException("Category not found: " + catDto.getCategoryId()));
                FeesCategory fc = new FeesCategory();
                fc.setFeesHeaders(category);
                fc.setAmount(catDto.getAmount() == null ? 0.0 : catDto.getAmount().doubleValue());
                // Linking back to fi sets the owning side for each category.
                fc.setFeesInformation(fi);
                categories.add(fc);
                totalFromCategories += fc.getAmount();
            }
            fi.setFeesCategories(categories);

            // 5. Process Splitups (mapping amount and totalValue)
            double totalFromSplitups = 0.0;
            List<Splitup> splitups = new ArrayList<>();
            // Splitups are built after the category loop because a percentage splitup needs the
            // finished category total. Example: categories total 10000, a 40 percentage splitup
            // gives 4000 and a 6000 amount splitup gives 6000, summing to 10000.
            for (SplitupDto sDto : dto.getSplitups()) {
                if (sDto.getPaymentMethod() == null) return ApplicationResponse.error("Splitup paymentMethod is required for dueName: " + sDto.getDueName());

                // Trimmed and lowercased so " Percentage " matches, and stored in that normalised
                // form.
                String method = sDto.getPaymentMethod().trim().toLowerCase();
                Splitup s = new Splitup();
                s.setDueName(sDto.getDueName());
                s.setDueDate(sDto.getDueDate());
                s.setPaymentMethod(method);
                s.setAmount(sDto.getAmount() == null ? 0.0 : sDto.getAmount().doubleValue());

                double calculatedTotalValue;
                if ("amount".equals(method)) {
                    calculatedTotalValue = s.getAmount();
                } else if ("percentage".equals(method)) {
                    double percentage = s.getAmount();
                    calculatedTotalValue = (totalFromCategories * percentage) / 100.0;
                } else {
                    // Any other method rejects the whole request; nothing has been saved at this
                    // point.
                    return ApplicationResponse.error("Invalid payment method: " + sDto.getPaymentMethod() + " for dueName: " + sDto.getDueName());
                }

                s.setTotalValue(calculatedTotalValue);
                s.setFeesInformation(fi);
                splitups.add(s);
                totalFromSplitups += calculatedTotalValue;
            }
            fi.setSplitups(splitups);

           // 6. Compare totals (EPS)
           if (Math.abs(totalFromCategories - totalFromSplitups) > EPS) {
                return ApplicationResponse.error(String.format("Categories total (%.2f) does not match Splitups total (%.2f).", totalFromCategories, totalFromSplitups));
            }

            // The stored total is the category total; the splitups only had to match it within
            // EPS.
            fi.setTotal(totalFromCategories);

            // 7. Save
            FeesInformation saved = feesInformationRepository.save(fi);

            // 8. Assign fees to each class
            if (!dto.getClassId().isEmpty()) {
                // Runs after the save, once per requested class, using the request's year id.
                for (Long classId : dto.getClassId()) {
                    studentFeesService.assignFeesToEntireClass(classId, dto.getAcademicId());
                }
            }
            return ApplicationResponse.success("Successfully created Fees information", mapper.mapEntityToDto(saved));

        } catch (IllegalArgumentException ex) {
            // Marking the transaction rollback-only undoes the save while the method still returns
            // an error response instead of throwing.
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            return ApplicationResponse.error("Validation error: " + ex.getMessage());
        } catch (Exception ex) {
            // Any other failure gets the same rollback, with the exception message in the reply.
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            return ApplicationResponse.error("Unexpected error while creating Fees: " + ex.getMessage());
        }
    }

    @Override
    @Transactional
    public ApplicationResponse<FeesInformationDto> updateFees(Long id, FeesInformationDto dto) {
        try {
            // Only the existing structure is required; every other request field is optional, and
            // a null one keeps the stored value.
            FeesInformation existing = feesInformationRepository.findById(id).orElseThrow(() -> new IllegalArgumentException("FeesInformation not found: " + id));

            // The header checks run only when categories are sent. The count excludes this
            // structure by id and uses the request's academicId and classId as given.
            if (dto.getFeesCategories() != null) {
                Set<Long> uniqueCategoryIds = new HashSet<>();
                for (FeesCategoryDto cat : dto.getFeesCategories()) {
                    if (!uniqueCategoryIds.add(cat.getCategoryId())) return ApplicationResponse.error("Duplicate Fees Header in request: categoryId " + cat.getCategoryId());
                }
                Long existingCount = feesInformationRepository.countExistingFeesHeadersWithoutcurrent(dto.getAcademicId(), dto.getClassId(), dto.getFeesCategories().stream().map(FeesCategoryDto::getCategoryId).toList(), id);
                if (existingCount > 0) return ApplicationResponse.error("Some Fees Headers are already assigned for this School/Class/Academic Year.");
            }

            // The year is replaced only when a different id is sent.
            if (dto.getAcademicId() != null && !dto.getAcademicId().equals(existing.getAcademicYear().getId())) {
                AcademicYear academic = academicYearRepository.findById(dto.getAcademicId()).orElseThrow(() -> new IllegalArgumentException("AcademicYear not found: " + dto.getAcademicId()));
                existing.setAcademicYear(academic);
            }

            if (dto.getClassId() != null && !dto.getClassId().isEmpty()) {
                List<ClassEntity> classes = classEntityRepository.findAllById(dto.getClassId());
                if (classes.size() != dto.getClassId().size()) return ApplicationResponse.error("One or more classIds are invalid");
                // The managed class list is cleared and refilled in place instead of being swapped
                // for a new list.
                existing.getClassEntities().clear();
                existing.getClassEntities().addAll(classes);
            }

            // With new categories, the total is rebuilt from the request; otherwise the stored
            // amounts are summed, with null amounts counted as 0.
            double totalFromCategories = 0.0;
            if (dto.getFeesCategories() != null) {
                // Clearing drops every old category, and each new one is linked to the existing
                // structure.
                existing.getFeesCategories().clear();
                for (FeesCategoryDto catDto : dto.getFeesCategories()) {
                    Category category = categoryRepository.findById(catDto.getCategoryId()).orElseThrow(() -> new IllegalArgumentException("Category not found: " + catDto.getCategoryId()));
                    FeesCategory fc = new FeesCategory();
                    fc.setFeesHeaders(category);
                    fc.setAmount(catDto.getAmount() == null ? 0.0 : catDto.getAmount().doubleValue());
                    fc.setFeesInformation(existing);
                    existing.getFeesCategories().add(fc);
                    totalFromCategories += fc.getAmount();
                }
            } else {
                totalFromCategories = existing.getFeesCategories().stream()
                        .mapToDouble(fc -> fc.getAmount() == null ? 0.0 : fc.getAmount().doubleValue()).sum();
            }

            double totalFromSplitups = 0;

            // A null paymentMethod becomes an empty string, which falls into the invalid branch.
            if (dto.getSplitups() != null) { existing.getSplitups().clear();
                for (SplitupDto sDto : dto.getSplitups()) {
                    String method = sDto.getPaymentMethod() == null ? "" : sDto.getPaymentMethod().trim().toLowerCase();
                    Splitup s = new Splitup(); s.setDueName(sDto.getDueName());
                    s.setDueDate(sDto.getDueDate()); s.setPaymentMethod(method);
                    s.setAmount(sDto.getAmount() == null ? 0.0 : sDto.getAmount().doubleValue());

                    double calculatedTotal;
                    if ("amount".equals(method)) {
                        calculatedTotal = s.getAmount();
                    } else if ("percentage".equals(method)) {
                        // Percentages use the category total computed above, whether from new or
                        // stored categories.
                        calculatedTotal = totalFromCategories * s.getAmount() / 100.0;
                    } else {
                        return ApplicationResponse.error("Invalid payment method: " + sDto.getPaymentMethod());
                    }

                    s.setTotalValue(calculatedTotal);
                    s.setFeesInformation(existing);
                    existing.getSplitups().add(s);
                    totalFromSplitups += calculatedTotal;
                }
            } else {
                // Without new splitups, the stored totalValue figures are reused, not recomputed:
                // stored splitups worth 10000 against new categories totalling 12000 fail the
                // check below.
                totalFromSplitups = existing.getSplitups().stream()
                        .mapToDouble(s -> s.getTotalValue() == null ? 0.0 : s.getTotalValue().doubleValue()).sum();
            }

            if (Math.abs(totalFromCategories - totalFromSplitups) > EPS) {
                return ApplicationResponse.error(String.format("Categories total (%.2f) does not match Splitups total (%.2f).", totalFromCategories, totalFromSplitups));
            }

            existing.setTotal(totalFromCategories);
            FeesInformation saved = feesInformationRepository.save(existing);

           //  Assign fees to each class
            if (dto.getClassId() != null && !dto.getClassId().isEmpty()) {
                for (Long classId : dto.getClassId()) {
                    studentFeesService.assignFeesToEntireClass(classId, saved.getAcademicYear().getId());
                }
            }

            return ApplicationResponse.success("Successfully updated FeesInformation", mapper.mapEntityToDto(saved));

        } catch (IllegalArgumentException ex) {
            // Same rollback-and-report handling as in createFees.
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            return ApplicationResponse.error("Validation error: " + ex.getMessage());
        } catch (Exception ex) {
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            return ApplicationResponse.error("Unexpected error while updating Fees: " + ex.getMessage());
        }
    }

    @Override
    @Transactional
    public ApplicationResponse<String> deleteFees(Long id) {
        try {
            // A missing id throws here, and its message is returned as the error.
            FeesInformation existing = feesInformationRepository
                    .findById(id)
                    .orElseThrow(() -> new IllegalArgumentException("Fees Information not found"));

            // 🔎 Check linked student fees
            boolean exists = studentFeesRepository.existsByFeesInformationId(id);

            if (exists) {
                return ApplicationResponse.error(
                        "Cannot delete fees because it is linked to Student Fees."
                );
            }

            // 🗑 Delete only if not linked
            feesInformationRepository.delete(existing);

            return ApplicationResponse.success(
                    "Deleted Fees Information successfully",
                    "Deleted id: " + id
            );

        } catch (IllegalArgumentException ex) {
            return ApplicationResponse.error(ex.getMessage());
        } catch (Exception ex) {
            // Other failures are reported with a fixed message, without the exception text.
            return ApplicationResponse.error("Error while deleting fees.");
        }
    }
}
