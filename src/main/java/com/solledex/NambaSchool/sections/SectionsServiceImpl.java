/*
 * Creates, reads, updates and deletes sections through SectionsDao, and uses SectionsMapper to
 * turn entities into DTOs for the two read calls. Create and update look names up before saving,
 * so a name that is already taken is refused with a message. Each public method catches its own
 * exceptions and returns them as ApplicationResponse errors, so callers get an error response
 * instead of a thrown exception.
 */
package com.solledex.NambaSchool.sections;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SectionsServiceImpl implements SectionsService {
    @Autowired
    private SectionsDao sectionsDao;
    @Autowired
    private SectionsMapper sectionsMapper;

    /**
     * All names are checked before any is saved. When any name already exists, an error is
     * returned and no section is saved.
     */
    @Override
    public ApplicationResponse<List<Sections>> createSection(SectionRequest sectionRequest) {
        try {
            // A null list makes the loop below throw, and the catch turns that into an error; an
            // empty list saves nothing and returns success with an empty list.
            List<String> sectionNames = sectionRequest.getSectionName();
            List<Sections> savedSections = new ArrayList<>();

            // Each name is looked up before saving, so an existing or repeated name is reported by
            // name instead of being inserted again.
            Set<String> seen = new HashSet<>();
            for (String name : sectionNames) {
                Optional<Sections> existingSection = sectionsDao.findBySectionName(name);
                // seen.add returns false for a name already met in this request, so for A, B, A
                // the third entry is refused as 'A' even when neither name exists yet.
                if (existingSection.isPresent() || !seen.add(name)) {
                    return ApplicationResponse.error("Section '" + name + "' already exists.");
                }
            }

            // Runs only after every name has passed the first loop; each entity the DAO returns
            // from saving is collected for the response.
            for (String name : sectionNames) {
                Sections section = new Sections();
                section.setSectionName(name);
                Sections savedSection = sectionsDao.createSections(section);
                savedSections.add(savedSection);
            }

            return ApplicationResponse.success("Successfully created sections", savedSections);
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while creating sections: " + e.getMessage());
        }
    }


    @Override
    public ApplicationResponse<List<SectionsDto>> findAll() {
        try {
            List<Sections> sections = sectionsDao.findAll();
            // An empty table is reported as an error, not as a success with an empty list.
            if (sections.isEmpty()) {
                return ApplicationResponse.error("Sectinon not found");
            }

            List<SectionsDto> sectionDtos = sections.stream()
                    .map(sectionsMapper::mapEntityToDto)
                    .collect(Collectors.toList());

            return ApplicationResponse.success("Successfully find All sections", sectionDtos);

        }catch (Exception e){
            return ApplicationResponse.error("An error occurred while findAll"+ e.getMessage());
        }

    }



    @Override
    public ApplicationResponse<SectionsDto> findById(Long id){
        try {
            // A null id makes the repository's findById throw, and the catch reports that as an
            // error.
            Optional<Sections> optional = sectionsDao.findById(id);
            if (optional.isPresent()){
                SectionsDto sectionsDto = sectionsMapper.mapEntityToDto(optional.get());

               return ApplicationResponse.success("Succefully findAll Sections", sectionsDto);

            }
        }catch (Exception e){
            return ApplicationResponse.error("An error occurred while find By Sections id"+ e.getMessage());
        }
        // Reached only when no section has this id, because a found section returns inside the
        // try.
        return  ApplicationResponse.error("Sections is not found");
    }


    @Override
    public ApplicationResponse<Sections> updateById(SectionsDto sectionsDto, Long id){

        try {
            Optional<Sections> optional = sectionsDao.findById(id);
            if (optional.isEmpty()) {
                return ApplicationResponse.error("Sections not found");
            }

            Sections sections = optional.get();
            Optional<Sections> existingSection = sectionsDao.findBySectionName(sectionsDto.getSectionName());
            // The id comparison lets a section keep its own name: giving section 5, named A, the
            // name A finds section 5 itself and passes, while taking a name held by section 7 is
            // refused.
            if (existingSection.isPresent() && !existingSection.get().getId().equals(id)) {
                return ApplicationResponse.error("Section already exists");
            }

            // The name is set from the DTO only when present, like the null check that
            // SectionsMapper.updateRequestFromEntity applies.
            if (sectionsDto.getSectionName() != null) {
                sections.setSectionName(sectionsDto.getSectionName());
            }

            // The entity was loaded with its id, so saving it updates that row rather than
            // inserting a new one.
            Sections saveSections = sectionsDao.createSections(sections);
            return ApplicationResponse.success("Successfully updated Sections", saveSections);

        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while updating Sections: " + e.getMessage());
        }

    }


    @Override
    public ApplicationResponse<Sections> deleteById(Long id){

        try {
            Optional<Sections> existSections = sectionsDao.findById(id);
            // Checking first gives a clear not-found message instead of depending on how
            // deleteById handles a missing id.
            if (existSections.isEmpty()) {
                return ApplicationResponse.error("Section ID not found");
            }

            sectionsDao.deleteById(id);
            return ApplicationResponse.success("Section deleted successfully", null);

        } catch (Exception e) {
            String message = e.getMessage();

            // Only the top-level exception message is searched for the constraint text; the
            // message can be null, hence the null check before contains.
            if (message != null && message.contains("foreign key constraint fails")) {
                return ApplicationResponse.error(
                        "Cannot delete this section because it is already assigned to an academic class. " +
                        "Please unassign/remove the class assignment before deleting the section."
                );
            }

            return ApplicationResponse.error("An error occurred while deleting section: " + message);
        }

    }



}
