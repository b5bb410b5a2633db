/*
 * Spring service that creates, lists, looks up, partly updates and deletes subjects through
 * SubjectDao, and turns every outcome into an ApplicationResponse instead of throwing. Each public
 * method wraps its DAO calls in a try block, so a DAO exception comes back as an error response
 * that carries the exception message. Reads convert stored Subject entities to SubjectDto, while
 * create and update return the saved entities. Creation checks a whole batch before it saves any
 * of it.
 */
package com.solledex.NambaSchool.subjects;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.stereotype.Service;

@Service
public class SubjectServiceImpl implements SubjectService {

    @Autowired
    private SubjectDao subjectDao;

    /**
     * Returns the saved entities in request order. An empty subject list passes both loops and
     * gives success with an empty list, while a null list throws inside the try and becomes an
     * error response.
     */
    @Override
    public ApplicationResponse<List<Subject>> createSubject(SubjectRequest subjectRequest) {
        try {
            List<SubjectDto> subjectDtos = subjectRequest.getSubjects();
            List<Subject> savedSubjects = new ArrayList<>();
            // Holds names lower-cased with Locale.ROOT, so "Maths" and "maths" in one batch clash;
            // a null name is stored as null, so two null names also clash.
            Set<String> seenNames = new HashSet<>();

            // Every name is checked, against stored subjects and the rest of the batch, before any is saved.
            for (SubjectDto dto : subjectDtos) {
                String subjectName = dto.getSubjectName();
                // add returns false when the key is already present: for ["Art", "ART"] the second
                // entry maps to "art", and the error names "ART".
                if (!seenNames.add(subjectName == null ? null : subjectName.toLowerCase(Locale.ROOT))
                        || subjectDao.findBysubjectName(subjectName).isPresent()) {
                    return ApplicationResponse.error("Subject '" + subjectName + "' already exists.");
                }
            }

            for (SubjectDto dto : subjectDtos) {
                String subjectName = dto.getSubjectName();
                String subjectcode = dto.getSubjectcode();

                // Each name is checked against stored subjects again just before it is saved. A name
                // found here stops the loop, so later entries are not saved.
                Optional<Subject> optional = subjectDao.findBysubjectName(subjectName);
                if (optional.isPresent()) {
                    return ApplicationResponse.error("Subject '" + subjectName + "' already exists.");
                }

                Subject subject = new Subject();
                subject.setSubjectName(subjectName);
                subject.setSubjectcode(subjectcode);

                // Each subject is saved on its own, so if a later save throws, the catch turns it
                // into an error response and the subjects saved before it are not removed here.
                Subject savedSubject = subjectDao.createSubject(subject);
                savedSubjects.add(savedSubject);
            }
                return ApplicationResponse.success("Successfully created subjects", savedSubjects);
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while creating subjects: " + e.getMessage());
        }
    }


    @Override
    public ApplicationResponse<List<SubjectDto>> findAll() {
        try{
            List<Subject> subjects = subjectDao.findAll();

            // An empty table is reported as an error, not as success with an empty list.
            if(subjects.isEmpty()){
               return  ApplicationResponse.error("Subject is not found");
            }
            List<SubjectDto> subjectDtos = subjects.stream().map(this::mapEntityToDto).collect(Collectors.toList());
            return ApplicationResponse.success("Succefully findAll Subject",subjectDtos);
        }catch( Exception e){
            return ApplicationResponse.error("An error occurred while findAll Subject"+ e.getMessage());
        }
    }
    private SubjectDto mapEntityToDto(Subject subject){
        return SubjectDto.builder()
                .id(subject.getId())
                .subjectcode(subject.getSubjectcode())
                .subjectName(subject.getSubjectName())
                .build();
    }

    @Override
    public ApplicationResponse<?> findById(Long id) {
        try{
            Optional<Subject> optional = subjectDao.findById(id);
            if(optional.isPresent()){
                SubjectDto subjectDto = mapToEntityDto(optional.get());
                return ApplicationResponse.success("Succefully findAll Subject",subjectDto);
            }
            return ApplicationResponse.error("Subject is not found");
        }catch( Exception e){
            return ApplicationResponse.error("An error occurred while find By Subject id"+ e.getMessage());
        }
    }
    /**
     * Builds the same three-field DTO as mapEntityToDto.
     */
    private SubjectDto mapToEntityDto(Subject subject){
        return SubjectDto.builder()
                .id(subject.getId())
                .subjectName(subject.getSubjectName())
                .subjectcode(subject.getSubjectcode())
                .build();
    }

    @Override
    public ApplicationResponse<Subject> updateById(SubjectDto subjectDto, Long id) {
        try{
            Optional<Subject> optional = subjectDao.findById(id);

            // get throws NoSuchElementException when no subject has this id, and the catch below
            // turns that into an error response.
            Subject subject = optional.get();
            updateRequestFromEntity(subject,subjectDto);

            // Saves through the same DAO method that creation uses, passing the loaded entity so
            // it keeps its id.
            Subject saveSubject = subjectDao.createSubject(subject);

            return ApplicationResponse.success("Succefully update by Subject",saveSubject);


        }catch( Exception e){
            return ApplicationResponse.error("An error occurred while update By Subject id"+ e.getMessage());
        }
    }
    /**
     * Copies only the DTO fields that are not null, so a request that carries just a code keeps
     * the stored name.
     */
    private void updateRequestFromEntity(Subject subject, SubjectDto subjectDto){
        if(subjectDto.getSubjectName() != null) {
            subject.setSubjectName(subjectDto.getSubjectName());
        }
        if(subjectDto.getSubjectcode() != null) {
            subject.setSubjectcode(subjectDto.getSubjectcode());
        }
    }

    @Override
    public ApplicationResponse<Subject> deleteById(Long id) {
        try {
            Optional<Subject> existSubject = subjectDao.findById(id);

            // Checking first gives a specific not-found message instead of depending on what
            // deleteById does with a missing id.
            if (existSubject.isEmpty()) {
                return ApplicationResponse.error("Subject ID not found.");
            }

            subjectDao.deleteById(id);

            return ApplicationResponse.success("Subject deleted successfully.", null);

        } catch (org.springframework.dao.DataIntegrityViolationException ex) {
            // This catch must stay above the general Exception catch, because Java rejects a catch
            // for a subclass placed after one for its superclass.
            return ApplicationResponse.error("Cannot delete this subject because it is linked with one or more classes. Please remove those associations before deleting.");

        } catch (Exception e) {
            return ApplicationResponse.error("An unexpected error occurred while deleting the subject: " + e.getMessage());
        }
    }


}
