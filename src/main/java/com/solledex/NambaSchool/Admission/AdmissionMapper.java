/*
 * Converts between admission requests (AdmissionDto), the stored Admission entity and an ID-card
 * view (StudentIDDto). Request mapping copies scalar fields, rebuilds address and document lists
 * as new objects, and resolves class and section ids through the repositories, tolerating unknown
 * ids. Both outward mappings look up the class named by the student's standard and throw a
 * RuntimeException when it is missing. The ID-card mapping also pulls in the school profile, the
 * active academic year and the student's class assignment. The partial-update method writes only
 * non-null DTO values onto an existing entity and replaces its nested lists in place.
 */
package com.solledex.NambaSchool.Admission;

import com.solledex.NambaSchool.ClassEntity.ClassEntity;
import com.solledex.NambaSchool.ClassEntity.ClassEntityRepository;
import com.solledex.NambaSchool.Main.StudentClassAssignment;
import com.solledex.NambaSchool.MainRepository.StudentClassAssignmentRepository;
import com.solledex.NambaSchool.SchoolProfile.SchoolProfile;
import com.solledex.NambaSchool.SchoolProfile.SchoolProfileDto;
import com.solledex.NambaSchool.SchoolProfile.SchoolProfileFieldDto;
import com.solledex.NambaSchool.SchoolProfile.SchoolProfileRepository;
import com.solledex.NambaSchool.academics.AcademicYear;
import com.solledex.NambaSchool.academics.AcademicYearRepository;
import com.solledex.NambaSchool.sections.Sections;
import com.solledex.NambaSchool.sections.SectionsRepository;
import com.solledex.NambaSchool.studentRegister.StudentIDDto;
import com.solledex.NambaSchool.studentRegister.StudentStatus;
import com.solledex.NambaSchool.teacher.Addresses;
import com.solledex.NambaSchool.teacher.AddressesDto;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Component;

@Component
@AllArgsConstructor
public class AdmissionMapper {

    /**
     * Repositories the mapper only reads from: every call below is a lookup by id or a derived
     * query, and nothing is saved through them here.
     */
    private final ClassEntityRepository classRepo;
    private final AcademicYearRepository academicYearRepository;
    private final SchoolProfileRepository schoolProfileRepository;
    private final StudentClassAssignmentRepository studentClassAssignmentRepository;
    private final SectionsRepository sectionsRepository;

    /**
     * Builds a new, unsaved Admission from a request DTO; the DTO's id is not copied. Null nested
     * lists in the request become empty lists, so the entity gets mutable collections that
     * updateRequestFromEntity can later clear and refill.
     */
    public Admission mapRequestToEntity(AdmissionDto dto) {

        // Copied entry by entry into a fresh ArrayList so the entity does not share the request's
        // list; e.g. a DTO list ["asthma"] yields a separate list holding the same string.
        List<String> medicalHistory = new ArrayList<>();
        if (dto.getMedicalHistory() != null) {
            for (String a : dto.getMedicalHistory()) {
                medicalHistory.add(a);
            }
        }

        // Each address is rebuilt field by field; only title, address, city, district, state,
        // postal code and country are carried over, in the request's order.
        List<Addresses> addresses = new ArrayList<>();
        if (dto.getAddresses() != null) {
            for (AddressesDto a : dto.getAddresses()) {
                addresses.add(
                        Addresses.builder()
                                .title(a.getTitle())
                                .address(a.getAddress())
                                .city(a.getCity())
                                .district(a.getDistrict())
                                .state(a.getState())
                                .postalcode(a.getPostalcode())
                                .country(a.getCountry())
                                .build()
                );
            }
        }

        // Documents follow the same pattern: name, details and URL per entry, in the request's
        // order.
        List<AdmissionDocument> documents = new ArrayList<>();
        if (dto.getStudentdocuments() != null) {
            for (AdmissionDocumentDto d : dto.getStudentdocuments()) {
                documents.add(
                        AdmissionDocument.builder()
                                .documentName(d.getDocumentName())
                                .docDetails(d.getDocDetails())
                                .documentUrl(d.getDocumentUrl())
                                .build()
                );
            }
        }

        // Fetch ClassEntity by id
        ClassEntity currentClass = null;
        // An unknown class id yields a null currentClass instead of an error, unlike the outward
        // mappings, which throw when the standard's class is missing.
        if (dto.getCurrentClassId() != null) {
            currentClass = classRepo.findById(dto.getCurrentClassId())
                    .orElse(null);
        }

        // Fetch Sections by id
        Sections currentSection = null;
        // Same lenient lookup for the section: a null id and an unmatched id both leave
        // currentSection null.
        if (dto.getCurrentSectionId() != null) {
            currentSection = sectionsRepository.findById(dto.getCurrentSectionId())
                    .orElse(null);
        }

        // standard is copied as given, independently of currentClassId. studentStatus defaults to
        // ACTIVE when the request omits it, while isDeleted is copied as-is, including null.
        return Admission.builder()
                .firstName(dto.getFirstName())
                .lastName(dto.getLastName())
                .dateOfBirth(dto.getDateOfBirth())
                .gender(dto.getGender())
                .mobile(dto.getMobile())
                .email(dto.getEmail())
                .previousSchoolName(dto.getPreviousSchoolName())
                .profilephoto(dto.getProfilephoto())
                .standard(dto.getStandard())
                .guardianName(dto.getGuardianName())
                .guardianMobileNumber(dto.getGuardianMobileNumber())
                .admissionNumber(dto.getAdmissionNumber())
                .admissionDate(dto.getAdmissionDate())
                .fatherName(dto.getFatherName())
                .motherName(dto.getMotherName())
                .fatherOccupation(dto.getFatherOccupation())
                .motherOccupation(dto.getMotherOccupation())
                .parentEmail(dto.getParentEmail())
                .fatherMobile(dto.getFatherMobile())
                .motherMobile(dto.getMotherMobile())
                .bloodGroup(dto.getBloodGroup())
                .medicalHistory(medicalHistory)
                .status(dto.getStatus())
                .studentStatus(dto.getStudentStatus() != null ? dto.getStudentStatus() : StudentStatus.ACTIVE)
                .isDeleted(dto.getIsDeleted())
                .addresses(addresses)
                .studentdocuments(documents)
                .currentClass(currentClass)
                .currentSection(currentSection)
                .build();
    }


    /**
     * Produces the response DTO for a stored admission. className comes from looking up the
     * student's standard as a class id, not from currentClass; e.g. standard 5 resolves
     * ClassEntity 5 and its name, while currentClassId is reported separately.
     */
    public AdmissionDto mapEntityToDto(Admission student) {


        // Throws RuntimeException("Class not found") when no class has the standard's id, so an
        // admission whose standard matches no class cannot be mapped at all.
        ClassEntity classEntity = classRepo.findById(student.getStandard())
                .orElseThrow(() -> new RuntimeException("Class not found"));


        // A null entity list maps to an empty DTO list, so callers always receive a non-null
        // addresses list.
        List<AddressesDto> addressDtos = new ArrayList<>();
        if (student.getAddresses() != null) {
            for (Addresses a : student.getAddresses()) {
                addressDtos.add(
                        AddressesDto.builder()
                                .title(a.getTitle())
                                .address(a.getAddress())
                                .city(a.getCity())
                                .district(a.getDistrict())
                                .state(a.getState())
                                .postalcode(a.getPostalcode())
                                .country(a.getCountry())
                                .build()
                );
            }
        }

        // Documents are copied into new DTOs in the entity's order; a null list also becomes
        // empty.
        List<AdmissionDocumentDto> documentDtos = new ArrayList<>();
        if (student.getStudentdocuments() != null) {
            for (AdmissionDocument d : student.getStudentdocuments()) {
                documentDtos.add(
                        AdmissionDocumentDto.builder()
                                .docDetails(d.getDocDetails())
                                .documentName(d.getDocumentName())
                                .documentUrl(d.getDocumentUrl())
                                .build()
                );
            }
        }

        // Unlike the request mapping, the id is included here. Class and section are exposed only
        // as their ids, and each is null when the entity holds no reference.
        return AdmissionDto.builder()
                .id(student.getId())
                .firstName(student.getFirstName())
                .lastName(student.getLastName())
                .dateOfBirth(student.getDateOfBirth())
                .gender(student.getGender())
                .mobile(student.getMobile())
                .email(student.getEmail())
                .previousSchoolName(student.getPreviousSchoolName())
                .profilephoto(student.getProfilephoto())
                .guardianName(student.getGuardianName())
                .guardianMobileNumber(student.getGuardianMobileNumber())
                .className(classEntity.getClassName())
                .standard(student.getStandard())
                .admissionNumber(student.getAdmissionNumber())
                .admissionDate(student.getAdmissionDate())
                .fatherName(student.getFatherName())
                .motherName(student.getMotherName())
                .fatherOccupation(student.getFatherOccupation())
                .motherOccupation(student.getMotherOccupation())
                .parentEmail(student.getParentEmail())
                .fatherMobile(student.getFatherMobile())
                .motherMobile(student.getMotherMobile())
                .bloodGroup(student.getBloodGroup())
                .medicalHistory(student.getMedicalHistory())
                .status(student.getStatus())
                .studentStatus(student.getStudentStatus())
                .isDeleted(student.getIsDeleted())
                .currentClassId(student.getCurrentClass() != null ? student.getCurrentClass().getId() : null)
                .currentSectionId(student.getCurrentSection() != null ? student.getCurrentSection().getId() : null)
                .addresses(addressDtos)
                .studentdocuments(documentDtos)
                .build();

    }

    //ID card entity to Dto Mapping
    public StudentIDDto mapEntityToDtoForID(
            Admission student,
            Long schoolId
    ) {

        // 🔹 Fetch Class
        ClassEntity classEntity = classRepo.findById(student.getStandard())
                .orElseThrow(() -> new RuntimeException("Class not found"));

        // 🔹 Fetch School Profile (falls back to the first profile)
        SchoolProfile schoolProfile = null;

        // A null schoolId skips the direct lookup; a non-null id that matches no profile also
        // falls through to the default below.
        if (schoolId != null) {
            schoolProfile = schoolProfileRepository
                    .findBySchoolId(schoolId)
                    .orElse(null);
        }

        // Fallback: findFirstBy applies no filter, so when several profiles exist the ID card
        // shows whichever one that query returns first.
        if (schoolProfile == null) {
            schoolProfile = schoolProfileRepository.findFirstBy();
        }

        // Mapping stops with "School not found" only when both lookups come up empty; e.g.
        // schoolId 7 with no matching profile, but one other profile stored, still succeeds using
        // that stored profile.
        if (schoolProfile == null) {
            throw new RuntimeException("School not found");
        }

        // 🔹 Fetch Academic Year (Active year)
        AcademicYear academicYear = academicYearRepository
                .findByStatusTrue()
                .orElseThrow(() -> new RuntimeException("Academic year not found"));

        // 🔹 Fetch Student Class Assignment (holds the QR code)
        StudentClassAssignment studentClassAssignment =
                studentClassAssignmentRepository
                        .findByStudentId(student.getId())
                        .orElseThrow(() -> new RuntimeException("Student  not found"));

        // ===============================
        // Map Addresses
        // ===============================
        List<AddressesDto> addressDtos = new ArrayList<>();
        // All lookups above run before any list is built, so a missing class, school, active
        // academic year or class assignment aborts with a RuntimeException before any copying. The
        // address copying here mirrors mapEntityToDto.
        if (student.getAddresses() != null) {
            for (Addresses a : student.getAddresses()) {
                addressDtos.add(
                        AddressesDto.builder()
                                .title(a.getTitle())
                                .address(a.getAddress())
                                .city(a.getCity())
                                .district(a.getDistrict())
                                .state(a.getState())
                                .postalcode(a.getPostalcode())
                                .country(a.getCountry())
                                .build()
                );
            }
        }

        // ===============================
        // Map Student Documents
        // ===============================
        List<AdmissionDocumentDto> documentDtos = new ArrayList<>();
        // Documents are copied as in mapEntityToDto; a null list becomes empty.
        if (student.getStudentdocuments() != null) {
            for (AdmissionDocument d : student.getStudentdocuments()) {
                documentDtos.add(
                        AdmissionDocumentDto.builder()
                                .docDetails(d.getDocDetails())
                                .documentName(d.getDocumentName())
                                .documentUrl(d.getDocumentUrl())
                                .build()
                );
            }
        }

        // ===============================
        // Map School Profile
        // ===============================
        List<SchoolProfileDto> schoolProfileDtos = new ArrayList<>();

        // Starts empty so that a profile without fields still yields an empty dynamicFields list
        // rather than null. Otherwise each field's key and value become one entry, in the
        // profile's order.
        List<SchoolProfileFieldDto> fieldDtos = new ArrayList<>();
        if (schoolProfile.getFields() != null) {
            fieldDtos = schoolProfile.getFields().stream()
                    .map(f -> SchoolProfileFieldDto.builder()
                            .key(f.getFieldKey())
                            .value(f.getFieldValue())
                            .build())
                    .collect(Collectors.toList());
        }

        // Flattens the chosen profile into the DTO the ID card embeds, with the logo, photo and
        // principal signature values passed through as stored.
        SchoolProfileDto schoolDto = SchoolProfileDto.builder()
                .id(schoolProfile.getId())
                .schoolId(schoolProfile.getSchoolId())
                .schoolName(schoolProfile.getSchoolName())
                .logo(schoolProfile.getLogo())
                .schoolPhoto(schoolProfile.getSchoolPhoto())
                .principalSignature(schoolProfile.getPrincipalSignature())
                .dynamicFields(fieldDtos)
                .build();

        schoolProfileDtos.add(schoolDto);


        // ===============================
        // FINAL MAPPING
        // ===============================
        return StudentIDDto.builder()
                .id(student.getId())
                .firstName(student.getFirstName())
                .lastName(student.getLastName())
                .dateOfBirth(student.getDateOfBirth())
                .gender(student.getGender())
                .mobile(student.getMobile())
                .email(student.getEmail())
                .previousSchoolName(student.getPreviousSchoolName())
                .profilephoto(student.getProfilephoto())
                .standard(student.getStandard())
                .guardianName(student.getGuardianName())
                .guardianMobileNumber(student.getGuardianMobileNumber())
                .className(classEntity.getClassName())
                .admissionNumber(student.getAdmissionNumber())
                .admissionDate(student.getAdmissionDate())
                .fatherName(student.getFatherName())
                .motherName(student.getMotherName())
                .fatherOccupation(student.getFatherOccupation())
                .motherOccupation(student.getMotherOccupation())
                .parentEmail(student.getParentEmail())
                .fatherMobile(student.getFatherMobile())
                .motherMobile(student.getMotherMobile())
                .bloodGroup(student.getBloodGroup())
                .medicalHistory(student.getMedicalHistory())
                .status(student.getStatus())
                .studentStatus(student.getStudentStatus())
                .isDeleted(student.getIsDeleted())
                .currentClassId(
                        student.getCurrentClass() != null
                                ? student.getCurrentClass().getId()
                                : null
                )
                .currentSectionId(
                        student.getCurrentSection() != null
                                ? student.getCurrentSection().getId()
                                : null
                )
                .addresses(addressDtos)
                .studentdocuments(documentDtos)
                .academicYear(academicYear.getName())
                .schoolProfileDtos(schoolDto)
                .qrCode(studentClassAssignment.getQrCodeUrl())
                .build();
    }

    /**
     * Applies a partial update to an existing entity: each scalar field is overwritten only when
     * the DTO value is non-null, so null means keep the current value and no field can be cleared
     * this way. The DTO's id is ignored because the caller supplies the entity, and nothing is
     * saved here.
     */
    public void updateRequestFromEntity(Admission student, AdmissionDto studentDto) {
        if (studentDto.getFirstName() != null) student.setFirstName(studentDto.getFirstName());
        if (studentDto.getLastName() != null) student.setLastName(studentDto.getLastName());
        if (studentDto.getDateOfBirth() != null) student.setDateOfBirth(studentDto.getDateOfBirth());
        if (studentDto.getGender() != null) student.setGender(studentDto.getGender());
        if (studentDto.getMobile() != null) student.setMobile(studentDto.getMobile());
        if (studentDto.getEmail() != null) student.setEmail(studentDto.getEmail());
        if (studentDto.getPreviousSchoolName() != null) student.setPreviousSchoolName(studentDto.getPreviousSchoolName());
        if (studentDto.getProfilephoto() != null) student.setProfilephoto(studentDto.getProfilephoto());
        if (studentDto.getGuardianName() != null) student.setGuardianName(studentDto.getGuardianName());
        // Changing standard changes which class the outward mappings look up; a value with no
        // matching class makes later mapEntityToDto and mapEntityToDtoForID calls throw.
        if (studentDto.getStandard() != null) student.setStandard(studentDto.getStandard());
        if (studentDto.getGuardianMobileNumber() != null) student.setGuardianMobileNumber(studentDto.getGuardianMobileNumber());
        if (studentDto.getAdmissionNumber() != null) student.setAdmissionNumber(studentDto.getAdmissionNumber());
        if (studentDto.getAdmissionDate() != null) student.setAdmissionDate(studentDto.getAdmissionDate());
        if (studentDto.getFatherName() != null) student.setFatherName(studentDto.getFatherName());
        if (studentDto.getMotherName() != null) student.setMotherName(studentDto.getMotherName());
        if (studentDto.getFatherOccupation() != null) student.setFatherOccupation(studentDto.getFatherOccupation());
        if (studentDto.getMotherOccupation() != null) student.setMotherOccupation(studentDto.getMotherOccupation());
        if (studentDto.getParentEmail() != null) student.setParentEmail(studentDto.getParentEmail());
        if (studentDto.getFatherMobile() != null) student.setFatherMobile(studentDto.getFatherMobile());
        if (studentDto.getMotherMobile() != null) student.setMotherMobile(studentDto.getMotherMobile());
        if (studentDto.getBloodGroup() != null) student.setBloodGroup(studentDto.getBloodGroup());

        // Medical history is replaced in place only when both lists exist; e.g. entity ["a","b"]
        // with DTO ["c"] becomes ["c"], and DTO [] empties it, but a null entity list leaves the
        // DTO's entries unapplied.
        if (student.getMedicalHistory() != null && studentDto.getMedicalHistory() != null) {
            student.getMedicalHistory().clear();
            student.getMedicalHistory().addAll(studentDto.getMedicalHistory());
        }

        if (studentDto.getStatus() != null) student.setStatus(studentDto.getStatus());
        // Unlike mapRequestToEntity, a null studentStatus here keeps the stored value instead of
        // defaulting to ACTIVE.
        if (studentDto.getStudentStatus() != null) student.setStudentStatus(studentDto.getStudentStatus());
        if (studentDto.getIsDeleted() != null) student.setIsDeleted(studentDto.getIsDeleted());
        // Update currentClass and currentSection
        if (studentDto.getCurrentClassId() != null) {
            // A non-null id that matches no class clears currentClass to null; a null id leaves it
            // untouched.
            student.setCurrentClass(classRepo.findById(studentDto.getCurrentClassId()).orElse(null));
        }

        // Same rule for the section: an unknown id clears it, and a null id keeps it.
        if (studentDto.getCurrentSectionId() != null) {
            student.setCurrentSection(sectionsRepository.findById(studentDto.getCurrentSectionId()).orElse(null));
        }

        // Update Addresses
        if (studentDto.getAddresses() != null) {
            // A non-null address list replaces all existing addresses, and an empty list removes
            // them all. A missing entity list is created first so the addAll below has a target.
            if (student.getAddresses() == null) {
                student.setAddresses(new ArrayList<>());
            } else {
                // Clearing and refilling keeps the entity's existing list object instead of
                // swapping in a new one.
                student.getAddresses().clear();
            }

            // Addresses are rebuilt as new objects from the DTO fields, and existing entries are
            // neither matched nor reused; e.g. resending the same two addresses still yields two
            // freshly built entries.
            List<Addresses> updatedAddresses = studentDto.getAddresses().stream()
                    .map(dto -> Addresses.builder()
                            .title(dto.getTitle())
                            .address(dto.getAddress())
                            .city(dto.getCity())
                            .district(dto.getDistrict())
                            .state(dto.getState())
                            .postalcode(dto.getPostalcode())
                            .country(dto.getCountry())
                            .build())
                    .collect(Collectors.toList());

            student.getAddresses().addAll(updatedAddresses);
        }

        // Update Documents
        if (studentDto.getStudentdocuments() != null) {
            // Documents follow the address rule: a non-null DTO list replaces the whole set, and a
            // null one leaves the stored documents untouched.
            if (student.getStudentdocuments() == null) {
                student.setStudentdocuments(new ArrayList<>());
            } else {
                student.getStudentdocuments().clear();
            }

            List<AdmissionDocument> updatedDocs = studentDto.getStudentdocuments().stream()
                    .map(dto -> AdmissionDocument.builder()
                            .docDetails(dto.getDocDetails())
                            .documentName(dto.getDocumentName())
                            .documentUrl(dto.getDocumentUrl())
                            .build())
                    .collect(Collectors.toList());

            // Refilled in the DTO's order after the clear or creation above.
            student.getStudentdocuments().addAll(updatedDocs);
        }
    }
}
