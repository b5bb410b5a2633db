/*
 * Creates, updates, deletes and reads academic classes by resolving the ids in a DTO into year,
 * class and section entities through the DAOs. Create builds the section assignments inline, while
 * update resolves sections first and then delegates the rewiring to AcademicClassMapper. Reads go
 * through the mapper's toDto. Every method wraps its work in a catch-all, so failures come back as
 * an error ApplicationResponse carrying the exception message instead of being thrown.
 */
package com.solledex.NambaSchool.MainService;

import com.solledex.NambaSchool.ClassEntity.ClassEntity;
import com.solledex.NambaSchool.ClassEntity.ClassEntityDao;
import com.solledex.NambaSchool.MAIN.AcademicClass;
import com.solledex.NambaSchool.MAIN.SectionAssignment;
import com.solledex.NambaSchool.MainDao.AcademicClassDao;
import com.solledex.NambaSchool.MainDao.SectionAssignmentDao;
import com.solledex.NambaSchool.MainDao.StudentAssignmentDao;
import com.solledex.NambaSchool.MainDao.SubjectAssignmentDao;
import com.solledex.NambaSchool.MainDao.SubjectTeacherAssignmentDao;
import com.solledex.NambaSchool.MainDto.AcademicClassDTO;
import com.solledex.NambaSchool.academics.AcademicYear;
import com.solledex.NambaSchool.academics.AcademicYearDao;
import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;
import com.solledex.NambaSchool.sections.Sections;
import com.solledex.NambaSchool.sections.SectionsDao;
import com.solledex.NambaSchool.studentRegister.StudentDao;
import com.solledex.NambaSchool.subjects.SubjectDao;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class AcademicClassServiceImpl implements AcademicClassService {

    private final AcademicYearDao academicYearDao;
    private final AcademicClassDao academicClassDao;
    private final ClassEntityDao classEntityDao;
    private final SectionsDao sectionsDao;


    private final SubjectDao subjectDao;
    private final StudentDao studentDao;
    private final SubjectTeacherAssignmentDao subjectTeacherAssignmentDao;
    private final StudentAssignmentDao studentAssignmentDao;
    private final SubjectAssignmentDao subjectAssignmentDao;
    private final SectionAssignmentDao sectionAssignmentDao;

    private final AcademicClassMapper academicClassMapper;


    // CREATE
    @Override
    public ApplicationResponse<Long> createAcademicClass(AcademicClassDTO dto) {
        // Any lookup failure below throws a RuntimeException that this catch turns into an error
        // response, so nothing is saved when a lookup fails.
        try {
            // The year is resolved before the class, so if both ids are unknown the message
            // reports the missing year.
            AcademicYear year = academicYearDao.findById(dto.getAcademicYearId())
                    .orElseThrow(() -> new RuntimeException("Academic Year not found"));

            ClassEntity classEntity = classEntityDao.findById(dto.getClassEntityId())
                    .orElseThrow(() -> new RuntimeException("Class not found"));

            AcademicClass academicClass = new AcademicClass();
            academicClass.setAcademicYear(year);
            academicClass.setClassEntity(classEntity);

            // Handle sections
            List<SectionAssignment> sectionAssignments = new ArrayList<>();
            // A null id list gives a class with no sections, and a repeated id adds one assignment
            // per occurrence; for example, ids [3, 3] build two assignments to section 3.
            if (dto.getSectionIds() != null) {
                for (Long sectionId : dto.getSectionIds()) {
                    // The first unknown section id stops the loop and skips the save, so a partly
                    // built class is never persisted.
                    Sections section = sectionsDao.findById(sectionId)
                            .orElseThrow(() -> new RuntimeException("Section not found: " + sectionId));

                    SectionAssignment sa = new SectionAssignment();
                    sa.setSection(section);
                    // Each assignment points back to the class that has not been saved yet; the
                    // two are saved together below.
                    sa.setAcademicClass(academicClass);
                    sectionAssignments.add(sa);
                }
            }
            academicClass.setSections(sectionAssignments);

            // The returned instance replaces the local one so that the id read on the next line is
            // the one assigned on save.
            academicClass = academicClassDao.saveAcademicClass(academicClass);

            return ApplicationResponse.success("Academic class with sections created", academicClass.getId());

        } catch (Exception e) {
            return ApplicationResponse.error("Failed to create academic class: " + e.getMessage());
        }
    }

    @Override
    public ApplicationResponse<Long> updateAcademicClass(Long id, AcademicClassDTO dto) {
        try {
            // The existing class is loaded first, so an unknown id fails before the year, class or
            // section ids are checked.
            AcademicClass academicClass = academicClassDao.findById(id)
                    .orElseThrow(() -> new RuntimeException("Academic Class not found"));

            AcademicYear academicYear = academicYearDao.findById(dto.getAcademicYearId())
                    .orElseThrow(() -> new RuntimeException("Academic Year not found"));

            ClassEntity classEntity = classEntityDao.findById(dto.getClassEntityId())
                    .orElseThrow(() -> new RuntimeException("Class not found"));

            // Fetch sections from DTO IDs
            List<Sections> sections = dto.getSectionIds() != null
                    ? dto.getSectionIds().stream()
                    .map(secId -> sectionsDao.findById(secId)
                            .orElseThrow(() -> new RuntimeException("Section not found: " + secId)))
                    .collect(Collectors.toList())
                    : new ArrayList<>();

            // Update entity using mapper
            academicClassMapper.updateEntityFromDto(academicClass, dto, academicYear, classEntity, sections);

            // Save updated entity
            academicClassDao.saveAcademicClass(academicClass);

            // The id comes from the loaded entity, and an update does not change it, so the saved
            // instance returned above is not needed.
            return ApplicationResponse.success("Academic class updated", academicClass.getId());
        } catch (Exception e) {
            return ApplicationResponse.error("Failed to update academic class: " + e.getMessage());
        }
    }

    // DELETE
    @Override
    public ApplicationResponse<String> deleteAcademicClass(Long id) {
        try {
            // Looking the class up first makes an unknown id fail with "Academic Class not found"
            // instead of passing an absent entity to delete.
            AcademicClass academicClass = academicClassDao.findById(id)
                    .orElseThrow(() -> new RuntimeException("Academic Class not found"));

            academicClassDao.delete(academicClass);

            // The payload is a text message naming the id, not the id as a number.
            return ApplicationResponse.success("Academic class deleted", "Deleted ID: " + id);
        } catch (Exception e) {
            return ApplicationResponse.error("Failed to delete academic class: " + e.getMessage());
        }
    }

    // FIND BY ID
    @Override
    public ApplicationResponse<AcademicClassDTO> findAcademicClassById(Long id) {
        try {
            AcademicClass academicClass = academicClassDao.findById(id)
                    .orElseThrow(() -> new RuntimeException("Academic Class not found"));

            // toDto needs the year and class links to be set; if either is missing the exception
            // becomes an error response below.
            AcademicClassDTO dto = academicClassMapper.toDto(academicClass);

            return ApplicationResponse.success("Academic class found", dto);
        } catch (Exception e) {
            return ApplicationResponse.error("Failed to find academic class: " + e.getMessage());
        }
    }

    // FIND ALL
    @Override
    public ApplicationResponse<List<AcademicClassDTO>> findAllAcademicClasses() {
        try {
            // An empty table gives a successful response with an empty list.
            List<AcademicClass> classes = academicClassDao.findAll();
            // If any single class fails to map, the whole call returns an error rather than a
            // partial list.
            List<AcademicClassDTO> dtos = classes.stream()
                    .map(academicClassMapper::toDto)
                    .collect(Collectors.toList());

            return ApplicationResponse.success("Academic classes retrieved", dtos);
        } catch (Exception e) {
            return ApplicationResponse.error("Failed to retrieve academic classes: " + e.getMessage());
        }
    }

}
