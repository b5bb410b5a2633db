/*
 * Spring service that creates, updates, deletes and reads class timetable slots (class, section,
 * day, period, teacher, subject), each tied to an academic class assignment and optionally to a
 * timetable template. Single and batch creates and updates first ask findConflict whether the
 * teacher already holds that day and period, and batch creates also reject clashes inside the
 * batch itself. Most reads map rows through toDTO, which makes one repository lookup each for the
 * subject, teacher, class and section names, while the teacher view uses convertToDto with no
 * lookups. findAll seeds rows for the active academic year when the table is empty, and
 * getTimetableStatus compares each class-section's assigned periods with its template size.
 */
package com.solledex.NambaSchool.timetablesasignment;

import com.solledex.NambaSchool.ClassEntity.ClassEntity;
import com.solledex.NambaSchool.ClassEntity.ClassEntityRepository;
import com.solledex.NambaSchool.Main.AcademicClassAssignment;
import com.solledex.NambaSchool.MainRepository.AcademicClassAssignmentRepository;
import com.solledex.NambaSchool.academics.AcademicYear;
import com.solledex.NambaSchool.academics.AcademicYearRepository;
import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;
import com.solledex.NambaSchool.sections.Sections;
import com.solledex.NambaSchool.sections.SectionsRepository;
import com.solledex.NambaSchool.subjects.Subject;
import com.solledex.NambaSchool.subjects.SubjectRepository;
import com.solledex.NambaSchool.teacher.TeacherRepository;
import com.solledex.NambaSchool.timetabletemplate.TimetableTemplate;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Lombok generates a constructor for every final field, and Spring injects the repositories
 * through it.
 */
@Service
@RequiredArgsConstructor
public class ClassTimetableAssignmentServiceImpl implements ClassTimetableAssignmentService {

	private final ClassTimetableAssignmentRepository repository;
	private final SubjectRepository subjectRepo;
	private final TeacherRepository teacherRepo;
	private final AcademicClassAssignmentRepository academicClassRepo;
	private final AcademicYearRepository academicYearRepository;
	private final ClassEntityRepository classRepository;
	private final SectionsRepository sectionsRepository;

	@Override
	public ApplicationResponse<ClassTimetableAssignmentDTO> create(ClassTimetableAssignmentDTO dto) {

		// Teacher conflict check
		if (dto.getTeacherId() != null) {

			// Any row returned for this teacher, day and period rejects the create, and nothing is
			// saved; the check is skipped entirely when no teacher is set.
			Optional<ClassTimetableAssignment> conflict = repository.findConflict(dto.getTeacherId(), dto.getDay(),
					dto.getPeriod());

			if (conflict.isPresent()) {
				return ApplicationResponse.error("Teacher already assigned at the same time for another class.");
			}
		}

		// toEntity throws a RuntimeException when the academic class assignment id is unknown, so
		// that case escapes as an exception rather than an error response.
		ClassTimetableAssignment assignment = toEntity(dto);

		repository.save(assignment);

		return ApplicationResponse.success("Assignment created successfully", toDTO(assignment));
	}

	/**
	 * All validation runs before any entity is built, and saveAll runs only after every conversion
	 * succeeds, so one bad DTO leaves nothing saved.
	 */
	@Transactional
	@Override
	public ApplicationResponse<List<ClassTimetableAssignmentDTO>> create(List<ClassTimetableAssignmentDTO> dtos) {

		List<ClassTimetableAssignment> assignments = new ArrayList<>();
		// Keys have the form teacherId|day|period; for example, two DTOs for teacher 7, day D,
		// period 3 both give "7|D|3", so the second add returns false and the whole batch fails.
		Set<String> batchSlots = new HashSet<>();

		// Validate teacher conflicts for all records first
		for (ClassTimetableAssignmentDTO dto : dtos) {

			if (dto.getTeacherId() != null) {

				Optional<ClassTimetableAssignment> conflict = repository.findConflict(dto.getTeacherId(), dto.getDay(),
						dto.getPeriod());

				// Because of short-circuit evaluation, the key is added only when the database
				// shows no conflict; the first clashing DTO ends the call.
				if (conflict.isPresent()
						|| !batchSlots.add(dto.getTeacherId() + "|" + dto.getDay() + "|" + dto.getPeriod())) {
					return ApplicationResponse.error(
							"Teacher already assigned on " + dto.getDay() + " Period " + dto.getPeriod());
				}
			}
		}

		// Convert all DTOs to entities
		for (ClassTimetableAssignmentDTO dto : dtos) {
			// Conversion runs in a second pass so that academic assignment lookups happen only
			// after the entire batch has passed the clash checks.
			assignments.add(toEntity(dto));
		}

		// Save all assignments
		List<ClassTimetableAssignment> savedAssignments = repository.saveAll(assignments);

		// Convert saved entities to response DTOs
		List<ClassTimetableAssignmentDTO> response = savedAssignments.stream().map(this::toDTO).toList();

		// The response is built from the saved entities, so it carries the ids the store assigned.
		return ApplicationResponse.success("Timetable assignments created successfully", response);
	}

	@Override
	public ApplicationResponse<ClassTimetableAssignmentDTO> update(Long id, ClassTimetableAssignmentDTO dto) {

		// A missing id throws instead of returning an error response.
		ClassTimetableAssignment existing = repository.findById(id)
				.orElseThrow(() -> new RuntimeException("Assignment not found"));

		// The conflict query runs even when the DTO has no teacher.
		Optional<ClassTimetableAssignment> conflict = repository.findConflict(dto.getTeacherId(), dto.getDay(),
				dto.getPeriod());

		// A match on this same row is allowed, so re-saving a slot unchanged passes; for example,
		// updating id 5 when findConflict returns row 5 succeeds, but row 9 fails.
		if (conflict.isPresent() && !conflict.get().getId().equals(id)) {
			return ApplicationResponse.error("Teacher already assigned at the same time for another class.");
		}

		// Every field is copied as given, nulls included; the linked academic class assignment is
		// left unchanged.
		existing.setClassId(dto.getClassId());
		existing.setSectionId(dto.getSectionId());
		existing.setDay(dto.getDay());
		existing.setPeriod(dto.getPeriod());
		existing.setTeacherId(dto.getTeacherId());
		existing.setSubjectId(dto.getSubjectId());

		// The template changes only when a new id is supplied; the new template is a reference
		// that holds just the id, not a row loaded from the store.
		if (dto.getTemplateId() != null) {
			TimetableTemplate template = new TimetableTemplate();
			template.setId(dto.getTemplateId());
			existing.setTimetableTemplate(template);
		}

		repository.save(existing);

		return ApplicationResponse.success("Assignment updated successfully", toDTO(existing));
	}

	@Transactional
	@Override
	public ApplicationResponse<Void> bulkDelete(BulkDeleteRequest request) {
		try {
			// A single unknown id rejects the whole request before any delete runs.
			for (Long id : request.getIds()) {
				boolean exists = repository.existsById(id);
				if (!exists) {
					return ApplicationResponse.error("Assignment not found with id: " + id);
				}
			}
			// Reached only after every id has been confirmed; any exception from here or from the
			// existence checks becomes a generic error response.
			repository.deleteAllById(request.getIds());
			return ApplicationResponse.success("Templates deleted successfully", null);

		} catch (Exception e) {
			return ApplicationResponse.error("Error deleting templates.");
		}
	}

	@Override
	public ApplicationResponse<Void> delete(Long id) {
		try {
			// Deleting an unknown id gives an error response, and any failure during the delete is
			// also caught and reported as an error.
			boolean exists = repository.existsById(id);

			if (!exists) {
				return ApplicationResponse.error("Assignment not found");
			}

			repository.deleteById(id);

			return ApplicationResponse.success("Template deleted successfully", null);

		} catch (Exception e) {
			return ApplicationResponse.error("Error deleting template.");
		}
	}

	@Override
	public ApplicationResponse<ClassTimetableAssignmentDTO> findById(Long id) {

		// orElse builds its error response even when the row exists, but only the success response
		// is returned in that case.
		return repository.findById(id).map(this::toDTO).map(dto -> ApplicationResponse.success("Assignment found", dto))
				.orElse(ApplicationResponse.error("Assignment not found"));
	}

	@Override
	public ApplicationResponse<List<ClassTimetableAssignmentDTO>> findAll() {

		List<ClassTimetableAssignment> existing = repository.findAll();
		// A read can write: an empty table triggers seeding, and a missing active academic year
		// makes this call throw.
		if (existing.isEmpty()) {
			autoAssignTimetable();
			// The earlier list is an empty snapshot, so the seeded rows appear only after this
			// second query.
			existing = repository.findAll(); // reload after auto assign
		}
		List<ClassTimetableAssignmentDTO> list = existing.stream().map(this::toDTO).collect(Collectors.toList());
		return ApplicationResponse.success("List fetched", list);
	}

	@Override
	public ApplicationResponse<List<ClassTimetableAssignmentDTO>> findByClassIdAndSectionId(Long classId,
			Long section) {

		// An empty match still returns success with an empty list.
		List<ClassTimetableAssignmentDTO> list = repository.findByClassIdAndSectionId(classId, section).stream()
				.map(this::toDTO).collect(Collectors.toList());

		return ApplicationResponse.success("List by classId fetched", list);
	}

	// entity to dto
	private ClassTimetableAssignmentDTO toDTO(ClassTimetableAssignment entity) {

		// A null id yields "", while an id with no matching row yields "N/A"; for example,
		// subjectId 4 with no subject gives "N/A".
		String subjectName = entity.getSubjectId() != null ? subjectRepo.findById(entity.getSubjectId())
				.map(Subject::getSubjectName).orElse("N/A") : "";

		// The teacher name is the first and last name joined by a single space.
		String teacherName = entity.getTeacherId() != null ? teacherRepo.findById(entity.getTeacherId())
				.map(t -> t.getFirstName() + " " + t.getLastName()).orElse("N/A") : "";

		String className = entity.getClassId() != null
				? classRepository.findById(entity.getClassId()).map(ClassEntity::getClassName).orElse("N/A")
				: "";

		String sectionName = (entity.getSectionId() != null
				? sectionsRepository.findById(entity.getSectionId()).map(Sections::getSectionName).orElse("N/A")
				: "");

		// templateId and academicAssignmentId come from the linked objects and are null when no
		// link is present.
		return ClassTimetableAssignmentDTO.builder().id(entity.getId()).classId(entity.getClassId())
				.className(className).sectionId(entity.getSectionId()).section(sectionName).day(entity.getDay())
				.period(entity.getPeriod())
				.templateId(entity.getTimetableTemplate() != null ? entity.getTimetableTemplate().getId() : null)
				.subjectId(entity.getSubjectId()).subjectName(subjectName).teacherId(entity.getTeacherId())
				.teacherName(teacherName)
				.academicAssignmentId(
						entity.getAcademicClassAssignment() != null ? entity.getAcademicClassAssignment().getId() : null)
				.build();
	}

	// dto to entity
	private ClassTimetableAssignment toEntity(ClassTimetableAssignmentDTO dto) {

		// Every DTO must name an existing academic class assignment, or this throws.
		AcademicClassAssignment newAssignment = academicClassRepo.findById(dto.getAcademicAssignmentId())
				.orElseThrow(() -> new RuntimeException("Academic class assignment not found"));

		TimetableTemplate template = null;

		if (dto.getTemplateId() != null) {
			// A reference holding only the id; its other fields are never loaded here.
			template = new TimetableTemplate();
			template.setId(dto.getTemplateId());
		}

		// A DTO that carries an id makes save act on that row rather than insert a new one.
		return ClassTimetableAssignment.builder().id(dto.getId()).classId(dto.getClassId())
				.sectionId(dto.getSectionId()).day(dto.getDay()).period(dto.getPeriod()).teacherId(dto.getTeacherId())
				.subjectId(dto.getSubjectId()).timetableTemplate(template).academicClassAssignment(newAssignment)
				.build();
	}

	@Override
	public ApplicationResponse<List<ClassTimetableAssignmentDTO>> findBytemplateIdAndacademicClassAssignmentId(
			Long templateId, Long academicClassAssignmentId) {

		try {

			List<ClassTimetableAssignment> assignments = repository
					.findByTimetableTemplateIdAndAcademicClassAssignmentId(templateId, academicClassAssignmentId);

			// An empty or null result is reported as an error, unlike findByClassIdAndSectionId,
			// which returns success with an empty list.
			if (assignments == null || assignments.isEmpty()) {
				return ApplicationResponse.error("No assignments found");
			}

			List<ClassTimetableAssignmentDTO> dtoList = assignments.stream().map(this::toDTO)
					.collect(Collectors.toList());

			return ApplicationResponse.success("Assignments found", dtoList);

		} catch (Exception e) {
			// Any exception is turned into an error response that includes its message.
			return ApplicationResponse
					.error("Error while findBytemplateIdAndacademicClassAssignmentId: " + e.getMessage());
		}
	}

	/**
	 * Adds one row for each class-section of the active year whose class has a template and that
	 * has no assignment row yet. Such rows hold the class, section, template and assignment, but
	 * no day, period, teacher or subject.
	 */
	private void autoAssignTimetable() {

		// 1. Get active academic year
		AcademicYear activeYear = academicYearRepository.findByStatusTrue()
				.orElseThrow(() -> new RuntimeException("Active academic year not found"));

		// 2. Get all class-section assignments for that year
		List<AcademicClassAssignment> acaList = academicClassRepo.findByAcademicYearId(activeYear.getId());

		for (AcademicClassAssignment aca : acaList) {

			ClassEntity classEntity = aca.getClassEntity();
			// Classless assignments are skipped, since classId and the template both come from the
			// class.
			if (classEntity == null)
				continue;

			// 3. Get template linked with this class
			TimetableTemplate template = classEntity.getTimetableTemplate();

			// 4. If no template exists → skip
			if (template == null)
				continue;

			// 5. Check if assignment already exists
			boolean exists = repository.existsByAcademicClassAssignmentId(aca.getId());

			// Any existing row for this assignment skips it, so running this again creates no
			// duplicates.
			if (exists)
				continue;

			// 6. Create timetable assignment entry
			ClassTimetableAssignment assignment = ClassTimetableAssignment.builder()
					.classId(aca.getClassEntity().getId())
					.sectionId(aca.getSection() != null ? aca.getSection().getId() : null)
					.academicClassAssignment(aca).timetableTemplate(template).build();

			repository.save(assignment);

		}
	}

	@Override
	public ApplicationResponse<List<ClassTimetableAssignmentDTO>> getTimetableByTeacherId(Long teacherId) {

		// An empty result returns an error instead of an empty list.
		List<ClassTimetableAssignment> assignments = repository.findByTeacherId(teacherId);

		if (assignments.isEmpty()) {
			return ApplicationResponse.error("No timetable found for teacher");
		}

		// convertToDto makes no repository lookups, so subject and teacher names come back null in
		// this view.
		List<ClassTimetableAssignmentDTO> response = assignments.stream().map(this::convertToDto).toList();

		return ApplicationResponse.success("Data fetched Sucessfully ", response);
	}

	@Override
	public ApplicationResponse<List<TimetableStatusDto>> getTimetableStatus(Long academicYearId) {

		// An unknown academic year id throws rather than returning an error response.
		AcademicYear academicYear = academicYearRepository.findById(academicYearId)
				.orElseThrow(() -> new RuntimeException("Academic Year not found"));

		List<AcademicClassAssignment> acaList = academicClassRepo.findByAcademicYearId(academicYear.getId());

		List<TimetableStatusDto> response = new ArrayList<>();

		for (AcademicClassAssignment aca : acaList) {

			ClassEntity classEntity = aca.getClassEntity();

			// Assignments with no class are left out of the response entirely.
			if (classEntity == null)
				continue;

			TimetableTemplate template = classEntity.getTimetableTemplate();

			boolean templateAssigned = (template != null);

			int totalPeriodsRequired = 0;
			long assignedPeriods = 0;

			// Both branches below overwrite this initial value.
			String status = "NOT_STARTED";

			if (templateAssigned) {

				// For example, 5 working days times 8 periods gives 40; 0 assigned gives
				// NOT_STARTED, 12 gives IN_PROGRESS, 40 gives COMPLETED, and 41 gives
				// OVER_ASSIGNED.
				totalPeriodsRequired = template.getWorkingDays().size() * template.getPeriodsPerDay();

				assignedPeriods = repository.countAssignedPeriods(aca.getId());

				if (assignedPeriods == 0) {
					status = "NOT_STARTED";
				} else if (assignedPeriods == totalPeriodsRequired) {
					status = "COMPLETED";
				} else if (assignedPeriods > totalPeriodsRequired) {
					status = "OVER_ASSIGNED";
				} else {
					status = "IN_PROGRESS";
				}

			} else {
				// Without a template, both the required and assigned counts stay 0.
				status = "NO_TEMPLATE";
			}

			// The count is narrowed from long to int for the DTO.
			response.add(TimetableStatusDto.builder().academicClassAssignmentId(aca.getId())
					.classId(classEntity.getId()).className(classEntity.getClassName())
					.sectionId(aca.getSection() != null ? aca.getSection().getId() : null)
					.sectionName(aca.getSection() != null ? aca.getSection().getSectionName() : null)
					.templateAssigned(templateAssigned).templateStatus(templateAssigned ? "ASSIGNED" : "NOT_ASSIGNED")
					.templateId(templateAssigned ? template.getId() : null)
					.templateName(templateAssigned ? template.getTemplateName() : null)
					.totalPeriodsRequired(totalPeriodsRequired).assignedPeriods((int) assignedPeriods).status(status)
					.build());
		}

		return ApplicationResponse.success("Timetable status fetched successfully", response);
	}

	/**
	 * Ids come from the row's own fields, but the class and section names come from the linked
	 * academic assignment, and each is null when that link is missing.
	 */
	private ClassTimetableAssignmentDTO convertToDto(ClassTimetableAssignment entity) {

		return ClassTimetableAssignmentDTO.builder().id(entity.getId())

				// template
				.templateId(entity.getTimetableTemplate() != null ? entity.getTimetableTemplate().getId() : null)

				.templateName(entity.getTimetableTemplate() != null ? entity.getTimetableTemplate().getTemplateName()
						: null)

				// class
				.classId(entity.getClassId())
				.className(entity.getAcademicClassAssignment() != null
						&& entity.getAcademicClassAssignment().getClassEntity() != null
								? entity.getAcademicClassAssignment().getClassEntity().getClassName()
								: null)

				// academic assignment
				.academicAssignmentId(
						entity.getAcademicClassAssignment() != null ? entity.getAcademicClassAssignment().getId() : null)

				// section
				.sectionId(entity.getSectionId())
				.section(entity.getAcademicClassAssignment() != null
						&& entity.getAcademicClassAssignment().getSection() != null
								? entity.getAcademicClassAssignment().getSection().getSectionName()
								: null)

				// schedule info
				.day(entity.getDay()).period(entity.getPeriod())

				// subject
				.subjectId(entity.getSubjectId()).subjectName(null)

				// teacher
				.teacherId(entity.getTeacherId()).teacherName(null).build();
	}
}
