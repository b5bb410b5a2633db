/*
 * Converts teacher data between the TeacherDto used by callers and the TeacherModel entity:
 * building a new entity from a request, turning a stored entity into a response DTO, and patching
 * an existing entity from a partial DTO. Dates travel as strings in the DTO and are parsed by
 * DateUtil on the way in and turned back with toString on the way out. The entity-to-DTO path also
 * resolves stored subject and class ids into names through the two injected repositories, one
 * lookup per id. The create and update paths rebuild every nested record as a new embeddable
 * object instead of reusing the DTO objects.
 */
package com.solledex.NambaSchool.teacher;

import com.solledex.NambaSchool.ClassEntity.ClassEntityRepository;
import com.solledex.NambaSchool.subjects.SubjectRepository;
import com.solledex.NambaSchool.user.DateUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Component;

@AllArgsConstructor
@Component
public class TeacherModelMapper {
  /**
   * Used only when mapping an entity to a DTO, to turn subject ids into subject names.
   */
  private final SubjectRepository subjectRepo;
  private final ClassEntityRepository classRepo; // Used to look up class names

  /**
   * Copies every scalar field, including the password, as given, with no null checks, so a null in
   * the request becomes a null on the new entity. Nested collections that are null in the request
   * are left unset by this method.
   */
  public TeacherModel mapRequestToEnytity(TeacherDto dto) {
    TeacherModel model = TeacherModel.builder()
        .firstName(dto.getFirstName())
        .lastName(dto.getLastName())
        .dateOfBirth(DateUtil.parseDate(dto.getDateOfBirth()))
        .gender(dto.getGender())
        .mobile(dto.getMobile())
        .email(dto.getEmail())
        .password(dto.getPassword())
        .employeeId(dto.getEmployeeId())
        .joiningDate(DateUtil.parseDate(dto.getJoiningDate()))
        .resume(dto.getResume())
        .photo(dto.getPhoto())
        .emergencyContactName(dto.getEmergencyContactName())
        .emergencyContactNumber(dto.getEmergencyContactNumber())
        .designation(dto.getDesignation())
        .bankName(dto.getBankName())
        .accountNumber(dto.getAccountNumber())
        .ifscCode(dto.getIfscCode())
        .status(dto.getStatus())
        .isDeleted(dto.getIsDeleted())
        .build();

    // The id lists are copied into new ArrayLists so that later changes to the request's lists do
    // not reach the entity, and the reverse.
    if (dto.getSubjectsTaken() != null) {
      model.setSubjectsTaken(new ArrayList<>(dto.getSubjectsTaken()));
    }

    if (dto.getAssignedClassIds() != null) {
      model.setAssignedClassIds(new ArrayList<>(dto.getAssignedClassIds()));
    }

    // Each nested DTO is turned into a fresh embeddable through its builder, so the entity holds
    // its own objects in the same order as the request.
    if (dto.getQualifications() != null) {
      List<Qualification> qualifications = dto.getQualifications().stream()
          .map(q -> Qualification.builder()
              .title(q.getTitle())
              .degree(q.getDegree())
              .institution(q.getInstitution())
              .yearOfCompletion(q.getYearOfCompletion())
              .build())
          .collect(Collectors.toList());
      model.setQualifications(qualifications);
    }

    if (dto.getAddresses() != null) {
      List<Addresses> addresses = dto.getAddresses().stream()
          .map(a -> Addresses.builder()
              .title(a.getTitle())
              .address(a.getAddress())
              .city(a.getCity())
              .district(a.getDistrict())
              .state(a.getState())
              .postalcode(a.getPostalcode())
              .area(a.getArea())
              .country(a.getCountry())
              .build())
          .collect(Collectors.toList());
      model.setAddresses(addresses);
    }

    // Documents are built with the all-args constructor, so the argument order must match the
    // field order name, details, URL.
    if (dto.getTeacherDocuments() != null) {
      List<TeacherDocument> documents = dto.getTeacherDocuments().stream()
          .map(
              d -> new TeacherDocument(d.getDocumentName(), d.getDocDetails(), d.getDocumentUrl()))
          .collect(Collectors.toList());
      model.setTeacherDocuments(documents);
    }

    if (dto.getExperienceList() != null) {
      List<TeacherExperience> experience = dto.getExperienceList().stream()
          .map(e -> TeacherExperience.builder()
              .institution(e.getInstitution())
              .role(e.getRole())
              .years(e.getYears())
              .build())
          .collect(Collectors.toList());
      model.setExperienceList(experience);
    }

    return model;
  }

  /**
   * The password is not copied into the returned DTO. Null nested lists on the entity come back as
   * empty lists rather than null, while null dates stay null.
   */
  public TeacherDto mapEntityToDto(TeacherModel model) {

    // Fetch subject names
    List<String> subjectNames = new ArrayList<>();
    if (model.getSubjectsTaken() != null) {
      // Ids with no matching row are skipped silently, so the name list can be shorter than the id
      // list and is not aligned with it by position: ids [3, 7, 9] with 7 missing give names for 3
      // and 9 only, two entries.
      for (Long subjectId : model.getSubjectsTaken()) {
        subjectRepo.findById(subjectId)
            .ifPresent(subject -> subjectNames.add(subject.getSubjectName()));
      }
    }

    // Fetch class names
    List<String> classNames = new ArrayList<>();
    if (model.getAssignedClassIds() != null) {
      for (Long classId : model.getAssignedClassIds()) {
        classRepo.findById(classId)
            .ifPresent(cls -> classNames.add(cls.getClassName()));
      }
    }

    // Both the raw id lists and the resolved name lists are returned, letting callers use ids for
    // later updates and names for display.
    return TeacherDto.builder()
        .id(model.getId())
        .firstName(model.getFirstName())
        .lastName(model.getLastName())
        .dateOfBirth(model.getDateOfBirth() != null ? model.getDateOfBirth().toString() : null)
        .gender(model.getGender())
        .mobile(model.getMobile())
        .email(model.getEmail())
        .employeeId(model.getEmployeeId())
        .joiningDate(model.getJoiningDate() != null ? model.getJoiningDate().toString() : null)
        .resume(model.getResume())
        .photo(model.getPhoto())
        .emergencyContactName(model.getEmergencyContactName())
        .emergencyContactNumber(model.getEmergencyContactNumber())
        .designation(model.getDesignation())
        .bankName(model.getBankName())
        .accountNumber(model.getAccountNumber())
        .ifscCode(model.getIfscCode())
        .status(model.getStatus())
        .isDeleted(model.getIsDeleted())
        .subjectsTaken(model.getSubjectsTaken())
        .assignedClassIds(model.getAssignedClassIds())
        .subjectNames(subjectNames) // Set subject names
        .classNames(classNames) // Set class names
        .qualifications(
            Optional.ofNullable(model.getQualifications())
                .orElse(new ArrayList<>())
                .stream()
                .map(q -> QualificationDto.builder()
                    .title(q.getTitle())
                    .degree(q.getDegree())
                    .institution(q.getInstitution())
                    .yearOfCompletion(q.getYearOfCompletion())
                    .build())
                .collect(Collectors.toList()))
        .addresses(Optional.ofNullable(model.getAddresses()).orElse(new ArrayList<>())
            .stream()
            .map(a -> AddressesDto.builder()
                .title(a.getTitle())
                .address(a.getAddress())
                .city(a.getCity())
                .area(a.getArea())
                .district(a.getDistrict())
                .state(a.getState())
                .postalcode(a.getPostalcode())
                .country(a.getCountry())
                .build())
            .collect(Collectors.toList()))
        .teacherDocuments(Optional.ofNullable(model.getTeacherDocuments()).orElse(new ArrayList<>())
            .stream()
            .map(d -> TeacherDocumentDto.builder()
                .documentName(d.getDocumentName())
                .docDetails(d.getDocDetails())
                .documentUrl(d.getDocumentUrl())
                .build())
            .collect(Collectors.toList()))
        .experienceList(Optional.ofNullable(model.getExperienceList()).orElse(new ArrayList<>())
            .stream()
            .map(e -> TeacherExperienceDto.builder()
                .institution(e.getInstitution())
                .role(e.getRole())
                .years(e.getYears())
                .build())
            .collect(Collectors.toList()))
        .build();
  }

  /**
   * Acts as a partial update: each scalar field is overwritten only when the DTO value is
   * non-null, so a field cannot be cleared to null through this method, and a request carrying
   * only a new mobile changes only the mobile. Changes are applied to the passed entity; nothing
   * is saved here.
   */
  public void updateRequestFromEntity(TeacherModel model, TeacherDto dto) {

    // Core fields
    if (dto.getFirstName() != null)
      model.setFirstName(dto.getFirstName());
    if (dto.getLastName() != null)
      model.setLastName(dto.getLastName());
    if (dto.getDateOfBirth() != null)
      model.setDateOfBirth(DateUtil.parseDate(dto.getDateOfBirth()));
    if (dto.getGender() != null)
      model.setGender(dto.getGender());
    if (dto.getMobile() != null)
      model.setMobile(dto.getMobile());
    if (dto.getEmail() != null)
      model.setEmail(dto.getEmail());
    if (dto.getPassword() != null)
      model.setPassword(dto.getPassword());
    if (dto.getEmployeeId() != null)
      model.setEmployeeId(dto.getEmployeeId());
    if (dto.getJoiningDate() != null)
      model.setJoiningDate(DateUtil.parseDate(dto.getJoiningDate()));
    if (dto.getResume() != null)
      model.setResume(dto.getResume());
    if (dto.getPhoto() != null)
      model.setPhoto(dto.getPhoto());
    if (dto.getEmergencyContactName() != null)
      model.setEmergencyContactName(dto.getEmergencyContactName());
    if (dto.getEmergencyContactNumber() != null)
      model.setEmergencyContactNumber(dto.getEmergencyContactNumber());
    if (dto.getDesignation() != null)
      model.setDesignation(dto.getDesignation());
    if (dto.getBankName() != null)
      model.setBankName(dto.getBankName());
    if (dto.getAccountNumber() != null)
      model.setAccountNumber(dto.getAccountNumber());
    if (dto.getIfscCode() != null)
      model.setIfscCode(dto.getIfscCode());
    if (dto.getStatus() != null)
      model.setStatus(dto.getStatus());
    if (dto.getIsDeleted() != null)
      model.setIsDeleted(dto.getIsDeleted());

    // Update the id collections in place
    if (dto.getSubjectsTaken() != null) {
      // The id collections are cleared and refilled in place, keeping the entity's existing list
      // object, so that list must already be non-null. A non-null empty list in the DTO empties
      // the assignments, while a null list leaves them untouched.
      model.getSubjectsTaken().clear();
      model.getSubjectsTaken().addAll(dto.getSubjectsTaken());
    }

    if (dto.getAssignedClassIds() != null) {
      model.getAssignedClassIds().clear();
      model.getAssignedClassIds().addAll(dto.getAssignedClassIds());
    }

    // Nested lists are replaced as a whole
    if (dto.getQualifications() != null) {
      // Unlike the id lists, these nested lists are swapped for newly built lists; an empty DTO
      // list removes every entry and a null one keeps the current entries.
      List<Qualification> qualifications = dto.getQualifications().stream()
          .map(q -> Qualification.builder()
              .title(q.getTitle())
              .degree(q.getDegree())
              .institution(q.getInstitution())
              .yearOfCompletion(q.getYearOfCompletion())
              .build())
          .collect(Collectors.toList());
      model.setQualifications(qualifications);
    }

    if (dto.getAddresses() != null) {
      List<Addresses> addresses = dto.getAddresses().stream()
          .map(a -> Addresses.builder()
              .title(a.getTitle())
              .address(a.getAddress())
              .city(a.getCity())
              .district(a.getDistrict())
              .state(a.getState())
              .postalcode(a.getPostalcode())
              .area(a.getArea())
              .country(a.getCountry())
              .build())
          .collect(Collectors.toList());
      model.setAddresses(addresses);
    }

    // Same argument order as in the create path: name, details, URL.
    if (dto.getTeacherDocuments() != null) {
      List<TeacherDocument> documents = dto.getTeacherDocuments().stream()
          .map(d -> new TeacherDocument(d.getDocumentName(), d.getDocDetails(), d.getDocumentUrl()))
          .collect(Collectors.toList());
      model.setTeacherDocuments(documents);
    }

    if (dto.getExperienceList() != null) {
      List<TeacherExperience> experience = dto.getExperienceList().stream()
          .map(e -> TeacherExperience.builder()
              .institution(e.getInstitution())
              .role(e.getRole())
              .years(e.getYears())
              .build())
          .collect(Collectors.toList());
      model.setExperienceList(experience);
    }
  }
}
