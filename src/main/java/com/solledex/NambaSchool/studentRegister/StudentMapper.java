/*
 * Converts between student DTOs and the Student entity, looking up related class, section,
 * academic year and school profile records through the injected repositories. mapRequestToEntity
 * builds a new Student for creation. updateRequestFromEntity patches an existing Student, copying
 * only non-null DTO fields and replacing address and document lists whole when they are supplied.
 * The read mappers first take class and section from a student class assignment: the one for the
 * requested academic year, then the active one, then the one with the highest id. Only when that
 * yields nothing do they fall back to the student's own standard and current class and section.
 * mapEntityToDtoForID also attaches an academic year name and a school profile, and throws when no
 * profile exists at all.
 */
package com.solledex.NambaSchool.studentRegister;

import com.solledex.NambaSchool.ClassEntity.ClassEntity;
import com.solledex.NambaSchool.ClassEntity.ClassEntityRepository;
import com.solledex.NambaSchool.Main.AcademicClassAssignment;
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
import com.solledex.NambaSchool.teacher.Addresses;
import com.solledex.NambaSchool.teacher.AddressesDto;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
public class StudentMapper {

	/**
	 * The repositories are used only for lookups; no method here saves or deletes anything, so
	 * persisting the results is left to the caller.
	 */
	private final ClassEntityRepository classRepo;
	private final AcademicYearRepository academicYearRepository;
	private final SchoolProfileRepository schoolProfileRepository;
	private final StudentClassAssignmentRepository studentClassAssignmentRepository;
	private final SectionsRepository sectionsRepository;

	/**
	 * Builds an unsaved Student from a request DTO. The id is never copied, and each null
	 * collection in the DTO becomes an empty list, so the returned entity holds no null lists.
	 */
	public Student mapRequestToEntity(StudentDto dto) {
		// Copies the medical history into a fresh list, so later changes to the DTO's list do not
		// reach the entity.
		List<String> medicalHistory = new ArrayList<>();
		if (dto.getMedicalHistory() != null) {
			for (String m : dto.getMedicalHistory()) {
				medicalHistory.add(m);
			}
		}

		// Each address DTO is rebuilt field by field into a new Addresses value; the title is
		// carried over, while the address id, if the DTO has one, is not.
		List<Addresses> addresses = new ArrayList<>();
		if (dto.getAddresses() != null) {
			for (AddressesDto a : dto.getAddresses()) {
				addresses.add(
						Addresses.builder().title(a.getTitle()).address(a.getAddress()).city(a.getCity())
								.area(a.getArea()).district(a.getDistrict()).state(a.getState())
								.postalcode(a.getPostalcode()).country(a.getCountry()).build());
			}

		}

		// Documents are rebuilt the same way: only name, details and URL are copied.
		List<StudentDocument> documents = new ArrayList<>();

		if (dto.getStudentdocuments() != null) {
			for (StudentDocumentDto d : dto.getStudentdocuments()) {
				documents.add(
						StudentDocument.builder().documentName(d.getDocumentName()).docDetails(d.getDocDetails())
								.documentUrl(d.getDocumentUrl()).build());
			}
		}

		// The same standard value is stored in the standard field and also used as a ClassEntity
		// id for currentClass. An id with no matching class leaves currentClass null instead of
		// failing.
		ClassEntity currentClass = null;
		if (dto.getStandard() != null) {
			currentClass = classRepo.findById(dto.getStandard()).orElse(null);
		}

		// A section id that matches no row also gives null, so a bad id is silently dropped rather
		// than rejected.
		Sections currentSection = null;
		if (dto.getCurrentSectionId() != null) {
			currentSection = sectionsRepository.findById(dto.getCurrentSectionId()).orElse(null);
		}

		// studentStatus defaults to ACTIVE when the request omits it, while isDeleted and status
		// are passed through even when null.
		return Student.builder().firstName(dto.getFirstName()).lastName(dto.getLastName())
				.dateOfBirth(dto.getDateOfBirth()).gender(dto.getGender()).mobile(dto.getMobile())
				.email(dto.getEmail()).previousSchoolName(dto.getPreviousSchoolName())
				.profilephoto(dto.getProfilephoto()).standard(dto.getStandard()).guardianName(dto.getGuardianName())
				.guardianMobileNumber(dto.getGuardianMobileNumber()).admissionNumber(dto.getAdmissionNumber())

				.admissionDate(dto.getAdmissionDate()).fatherName(dto.getFatherName()).motherName(dto.getMotherName())
				.fatherOccupation(dto.getFatherOccupation()).motherOccupation(dto.getMotherOccupation())
				.parentEmail(dto.getParentEmail()).fatherMobile(dto.getFatherMobile())
				.motherMobile(dto.getMotherMobile()).bloodGroup(dto.getBloodGroup()).medicalHistory(medicalHistory)
				.status(dto.getStatus())
				.studentStatus(dto.getStudentStatus() != null ? dto.getStudentStatus() : StudentStatus.ACTIVE)
				.isDeleted(dto.getIsDeleted()).addresses(addresses).studentdocuments(documents)
				.currentClass(currentClass).currentSection(currentSection).build();

	}

	/**
	 * With no academic year given, the lookup skips the year-specific query and starts from the
	 * active assignment.
	 */
	public StudentDto mapEntityToDto(Student student) {
		return mapEntityToDto(student, null);
	}

	/**
	 * A result resolves the class in stages. The className falls back from the assignment's class
	 * to the class looked up by standard, and the ids fall back from the assignment to the
	 * student's currentClass and currentSection references.
	 */
	public StudentDto mapEntityToDto(Student student, Long academicYearId) {
		// Try to find class assignment for the given academic year first
		StudentClassAssignment sca = null;
		// The year-specific query runs only when a year id is passed, and finds the assignment
		// whose academic class assignment belongs to that year.
		if (academicYearId != null) {
			sca = studentClassAssignmentRepository.findByStudentIdAndAcademicClassAssignment_AcademicYear_Id(student.getId(), academicYearId)
					.orElse(null);
		}
		// Fallback to active assignment, then to the latest one
		if (sca == null) {
			// orElseGet runs the second query only when no active assignment exists. It picks the
			// highest id, for example id 9 over id 5 when neither is active.
			sca = studentClassAssignmentRepository.findByStudentIdAndIsActiveTrue(student.getId())
					.orElseGet(() -> studentClassAssignmentRepository.findFirstByStudentIdOrderByIdDesc(student.getId()).orElse(null));
		}

		ClassEntity classEntity = null;
		Long classId = null;
		Long sectionId = null;
		// Class and section ids come from the academic class assignment linked to the student
		// assignment, not from the student row; either can be missing independently.
		if (sca != null && sca.getAcademicClassAssignment() != null) {
			classEntity = sca.getAcademicClassAssignment().getClassEntity();
			if (classEntity != null) {
				classId = classEntity.getId();
			}
			if (sca.getAcademicClassAssignment().getSection() != null) {
				sectionId = sca.getAcademicClassAssignment().getSection().getId();
			}
		}
		// This fallback only fills className. classId stays null here, so currentClassId later
		// comes from the student's currentClass instead.
		if (classEntity == null && student.getStandard() != null) {
			classEntity = classRepo.findById(student.getStandard()).orElse(null);
		}

		List<AddressesDto> addressDtos = new ArrayList<>();
		if (student.getAddresses() != null) {
			for (Addresses a : student.getAddresses()) {

				addressDtos.add(
						AddressesDto.builder().title(a.getTitle()).address(a.getAddress()).city(a.getCity())
								.area(a.getArea()).district(a.getDistrict()).state(a.getState())
								.postalcode(a.getPostalcode()).country(a.getCountry()).build());

			}
		}

		// Documents map back with name, details and URL only.
		List<StudentDocumentDto> documentDtos = new ArrayList<>();

		if (student.getStudentdocuments() != null) {
			for (StudentDocument d : student.getStudentdocuments()) {
				documentDtos.add(StudentDocumentDto.builder().docDetails(d.getDocDetails())
						.documentName(d.getDocumentName()).documentUrl(d.getDocumentUrl()).build());
			}
		}

		// className and currentClassId can come from different sources. For example, with no
		// assignment, standard 3 and a currentClass with id 4, the DTO shows class 3's name and
		// currentClassId 4. An unresolved class gives an empty className, never null.
		return StudentDto.builder().id(student.getId()).firstName(student.getFirstName())
				.lastName(student.getLastName()).dateOfBirth(student.getDateOfBirth()).gender(student.getGender())
				.mobile(student.getMobile()).email(student.getEmail())
				.previousSchoolName(student.getPreviousSchoolName()).profilephoto(student.getProfilephoto())
				.guardianName(student.getGuardianName()).guardianMobileNumber(student.getGuardianMobileNumber())
				.className(classEntity != null ? classEntity.getClassName() : "").standard(student.getStandard()).admissionNumber(student.getAdmissionNumber())

				.admissionDate(student.getAdmissionDate()).fatherName(student.getFatherName())
				.motherName(student.getMotherName()).fatherOccupation(student.getFatherOccupation())
				.motherOccupation(student.getMotherOccupation()).parentEmail(student.getParentEmail())
				.fatherMobile(student.getFatherMobile()).motherMobile(student.getMotherMobile())
				.bloodGroup(student.getBloodGroup()).medicalHistory(student.getMedicalHistory())
				.status(student.getStatus()).studentStatus(student.getStudentStatus())
				.isDeleted(student.getIsDeleted()).currentClassId(classId != null ? classId : (student.getCurrentClass() != null ? student.getCurrentClass().getId() : null))
				.currentSectionId(sectionId != null ? sectionId : (student.getCurrentSection() != null ? student.getCurrentSection().getId() : null))
				.addresses(addressDtos).studentdocuments(documentDtos).build();

	}

	/**
	 * Delegates with no academic year, so the assignment comes from the active-then-latest lookup.
	 */
	public StudentIDDto mapEntityToDtoForID(Student student, Long schoolId) {
		return mapEntityToDtoForID(student, schoolId, null);
	}

	/**
	 * Builds the ID-card view. It resolves the assignment in the same order as mapEntityToDto,
	 * then adds the academic year name, the school profile and the QR code URL.
	 */
	public StudentIDDto mapEntityToDtoForID(Student student, Long schoolId, Long academicYearId) {

		// Get class assignment for the specific academic year if provided, otherwise get active one
		StudentClassAssignment studentClassAssignment = null;
		if (academicYearId != null) {
			studentClassAssignment = studentClassAssignmentRepository
					.findByStudentIdAndAcademicClassAssignment_AcademicYear_Id(student.getId(), academicYearId)
					.orElse(null);
		}
		
		// If no assignment found for specific year, try the active one, then the latest one
		if (studentClassAssignment == null) {
			studentClassAssignment = studentClassAssignmentRepository
					.findByStudentIdAndIsActiveTrue(student.getId())
					.orElseGet(() -> studentClassAssignmentRepository
							.findFirstByStudentIdOrderByIdDesc(student.getId())
							.orElse(null));
		}

		ClassEntity classEntity = null;
		AcademicYear academicYear = null;
		Long classId = null;
		Long sectionId = null;
		
		// Besides class and section, the academic year is taken from the same academic class
		// assignment, so the year shown matches the class shown.
		if (studentClassAssignment != null && studentClassAssignment.getAcademicClassAssignment() != null) {
			AcademicClassAssignment aca = studentClassAssignment.getAcademicClassAssignment();
			classEntity = aca.getClassEntity();
			academicYear = aca.getAcademicYear();
			
			if (classEntity != null) {
				classId = classEntity.getId();
			}
			if (aca.getSection() != null) {
				sectionId = aca.getSection().getId();
			}
		}
		
		if (classEntity == null && student.getStandard() != null) {
			classEntity = classRepo.findById(student.getStandard()).orElse(null);
		}
		// Unlike mapEntityToDto, a third fallback uses the student's currentClass entity itself
		// for className when neither the assignment nor the standard id gives a class.
		if (classEntity == null && student.getCurrentClass() != null) {
		    classEntity = student.getCurrentClass();
		}
		
		// If academic year not found yet, get active one
		if (academicYear == null) {
			// The active academic year, found by a true status, is used when there is no
			// assignment or the assignment has no year. If none is active, the name becomes an
			// empty string.
			academicYear = academicYearRepository.findByStatusTrue().orElse(null);
		}
		
		SchoolProfile schoolProfile = null;
		if (schoolId != null) {
			// A school id with no matching profile is not an error here; it falls through to the
			// next lookup.
			schoolProfile = schoolProfileRepository.findBySchoolId(schoolId).orElse(null);
		}
		
		// Fallback to first school profile if not found by schoolId
		if (schoolProfile == null) {
			// Used both when no schoolId is passed and when the lookup by id finds nothing, so the
			// card may show whichever profile this query returns first.
			schoolProfile = schoolProfileRepository.findFirstBy();
		}

		// Throw exception if still no school profile found
		if (schoolProfile == null) {
			// The method never returns a DTO without a school profile; callers get an unchecked
			// exception instead.
			throw new RuntimeException("School profile not found");
		}

		List<AddressesDto> addressDtos = new ArrayList<>();
		if (student.getAddresses() != null) {
			for (Addresses a : student.getAddresses()) {

				addressDtos
						.add(AddressesDto.builder().title(a.getTitle()).address(a.getAddress()).city(a.getCity())
								.area(a.getArea()).district(a.getDistrict()).state(a.getState()).postalcode(a.getPostalcode())
								.country(a.getCountry()).build());

			}
		}

		List<StudentDocumentDto> documentDtos = new ArrayList<>();

		if (student.getStudentdocuments() != null) {
			for (StudentDocument d : student.getStudentdocuments()) {
				documentDtos.add(StudentDocumentDto.builder().docDetails(d.getDocDetails())
						.documentName(d.getDocumentName()).documentUrl(d.getDocumentUrl()).build());
			}
		}

		List<SchoolProfileDto> schoolProfileDtos = new ArrayList<>();
		List<SchoolProfileFieldDto> fieldDtos = new ArrayList<>();
		// Dynamic profile fields become key/value pairs, and the list stays empty when the profile
		// has no fields.
		if (schoolProfile.getFields() != null) {
			fieldDtos = schoolProfile.getFields().stream()
					.map(f -> SchoolProfileFieldDto.builder().key(f.getFieldKey()).value(f.getFieldValue()).build())
					.collect(Collectors.toList());
		}

		// Only the school's display data is copied: name, address, logo, photo, principal
		// signature and dynamic fields.
		SchoolProfileDto schoolDto = SchoolProfileDto.builder().id(schoolProfile.getId())
				.schoolId(schoolProfile.getSchoolId()).schoolName(schoolProfile.getSchoolName())
				.schoolAddress(schoolProfile.getSchoolAddress()).logo(schoolProfile.getLogo()).schoolPhoto(schoolProfile.getSchoolPhoto())
				.principalSignature(schoolProfile.getPrincipalSignature()).dynamicFields(fieldDtos).build();

		schoolProfileDtos.add(schoolDto);

		// The builder receives the single school DTO, an academic year name that is empty when no
		// year is found, and the student's stored QR code URL.
		return StudentIDDto.builder().id(student.getId()).firstName(student.getFirstName())
				.lastName(student.getLastName()).dateOfBirth(student.getDateOfBirth()).gender(student.getGender())
				.mobile(student.getMobile()).email(student.getEmail())
				.previousSchoolName(student.getPreviousSchoolName()).profilephoto(student.getProfilephoto())
				.standard(student.getStandard()).guardianName(student.getGuardianName())
				.guardianMobileNumber(student.getGuardianMobileNumber())
				.className(classEntity != null ? classEntity.getClassName() : "")

				.admissionNumber(student.getAdmissionNumber())

				.admissionDate(student.getAdmissionDate()).fatherName(student.getFatherName())
				.motherName(student.getMotherName()).fatherOccupation(student.getFatherOccupation())
				.motherOccupation(student.getMotherOccupation()).parentEmail(student.getParentEmail())
				.fatherMobile(student.getFatherMobile()).motherMobile(student.getMotherMobile())
				.bloodGroup(student.getBloodGroup()).medicalHistory(student.getMedicalHistory())
				.status(student.getStatus()).studentStatus(student.getStudentStatus())
				.isDeleted(student.getIsDeleted()).currentClassId(classId != null ? classId : (student.getCurrentClass() != null ? student.getCurrentClass().getId() : null))
				.currentSectionId(sectionId != null ? sectionId : (student.getCurrentSection() != null ? student.getCurrentSection().getId() : null))
				.addresses(addressDtos).studentdocuments(documentDtos).academicYear(academicYear != null ? academicYear.getName() : "")
				.schoolProfileDtos(schoolDto).qrCode(student.getQrCodeUrl()).build();

	}

	/**
	 * Patches an existing Student in place. A null DTO field leaves the entity's value unchanged,
	 * so this method cannot set any scalar field back to null, and the id is never touched.
	 */
	public void updateRequestFromEntity(Student student, StudentDto studentDto) {
		if (studentDto.getFirstName() != null)
			student.setFirstName(studentDto.getFirstName());
		if (studentDto.getLastName() != null)
			student.setLastName(studentDto.getLastName());
		if (studentDto.getDateOfBirth() != null)
			student.setDateOfBirth(studentDto.getDateOfBirth());
		if (studentDto.getGender() != null)
			student.setGender(studentDto.getGender());
		if (studentDto.getMobile() != null)
			student.setMobile(studentDto.getMobile());
		if (studentDto.getEmail() != null)
			student.setEmail(studentDto.getEmail());
		if (studentDto.getPreviousSchoolName() != null)
			student.setPreviousSchoolName(studentDto.getPreviousSchoolName());
		if (studentDto.getProfilephoto() != null)
			student.setProfilephoto(studentDto.getProfilephoto());

		if (studentDto.getGuardianName() != null)
			student.setGuardianName(studentDto.getGuardianName());
		// Updating standard does not change currentClass; that follows only from currentClassId.
		if (studentDto.getStandard() != null) {
			student.setStandard(studentDto.getStandard());
		}
		if (studentDto.getGuardianMobileNumber() != null)
			student.setGuardianMobileNumber(studentDto.getGuardianMobileNumber());

		if (studentDto.getAdmissionNumber() != null)
			student.setAdmissionNumber(studentDto.getAdmissionNumber());

		if (studentDto.getAdmissionDate() != null)
			student.setAdmissionDate(studentDto.getAdmissionDate());
		if (studentDto.getFatherName() != null)
			student.setFatherName(studentDto.getFatherName());
		if (studentDto.getMotherName() != null)
			student.setMotherName(studentDto.getMotherName());
		if (studentDto.getFatherOccupation() != null)
			student.setFatherOccupation(studentDto.getFatherOccupation());
		if (studentDto.getMotherOccupation() != null)
			student.setMotherOccupation(studentDto.getMotherOccupation());
		if (studentDto.getParentEmail() != null)
			student.setParentEmail(studentDto.getParentEmail());
		if (studentDto.getFatherMobile() != null)
			student.setFatherMobile(studentDto.getFatherMobile());
		if (studentDto.getMotherMobile() != null)
			student.setMotherMobile(studentDto.getMotherMobile());
		if (studentDto.getBloodGroup() != null)
			student.setBloodGroup(studentDto.getBloodGroup());

		// Medical history is replaced by clearing and refilling the existing list, so the same
		// list instance stays on the entity.
		if (student.getMedicalHistory() != null && studentDto.getMedicalHistory() != null) {
			student.getMedicalHistory().clear();
			student.getMedicalHistory().addAll(studentDto.getMedicalHistory());
		}

		if (studentDto.getStatus() != null)
			student.setStatus(studentDto.getStatus());

		if (studentDto.getStudentStatus() != null)
			student.setStudentStatus(studentDto.getStudentStatus());
		if (studentDto.getIsDeleted() != null)
			student.setIsDeleted(studentDto.getIsDeleted());
		// A given id that matches no class sets currentClass to null. So an unknown id clears the
		// link, unlike a null id, which keeps it; for example, id 99 with no row removes the
		// current class.
		if (studentDto.getCurrentClassId() != null) {
			student.setCurrentClass(classRepo.findById(studentDto.getCurrentClassId()).orElse(null));
		}
		if (studentDto.getCurrentSectionId() != null) {
			student.setCurrentSection(sectionsRepository.findById(studentDto.getCurrentSectionId()).orElse(null));
		}

		// When addresses are supplied, they replace the whole existing list, and an empty list
		// removes every address. Clearing and refilling keeps the existing collection instance
		// attached to the entity.
		if (studentDto.getAddresses() != null) {
			if (student.getAddresses() == null) {
				student.setAddresses(new ArrayList<>());
			} else {
				student.getAddresses().clear();
			}

			// The new address entities carry no ids from the DTO, so every address is replaced
			// rather than matched to an existing one.
			List<Addresses> updatedAddresses = studentDto.getAddresses().stream()
					.map(a -> Addresses.builder()
							.title(a.getTitle())
							.address(a.getAddress())
							.city(a.getCity())
							.area(a.getArea())
							.district(a.getDistrict())
							.state(a.getState())
							.postalcode(a.getPostalcode())
							.country(a.getCountry())
							.build())
					.collect(Collectors.toList());

			student.getAddresses().addAll(updatedAddresses);
		}

		// Documents follow the same replace-all rule as addresses: null leaves them untouched, and
		// an empty list removes them all.
		if (studentDto.getStudentdocuments() != null) {
			if (student.getStudentdocuments() == null) {
				student.setStudentdocuments(new ArrayList<>());
			} else {
				student.getStudentdocuments().clear();
			}

			List<StudentDocument> updatedDocs = studentDto.getStudentdocuments().stream()
					.map(doc -> StudentDocument.builder()
							.docDetails(doc.getDocDetails())
							.documentName(doc.getDocumentName())
							.documentUrl(doc.getDocumentUrl())
							.build())
					.collect(Collectors.toList());

			student.getStudentdocuments().addAll(updatedDocs);
		}

	}

}
