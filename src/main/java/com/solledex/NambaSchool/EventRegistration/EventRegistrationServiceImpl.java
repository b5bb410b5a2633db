/*
 * Implements event registration on top of JPA repositories: a registration row ties an event, an
 * activity and a team name to the event's academic year, and a separate member row links it to
 * each student class assignment taking part. Writes save the registration first and then its
 * members, while updates and deletes remove the existing member rows before replacing them or
 * removing the registration. Reads turn each registration into a DTO by querying its members
 * separately, either as bare assignment ids or, through mapToDto, as student details with class
 * and section. Missing events, activities or students throw, while a missing registration gives an
 * error response.
 */
package com.solledex.NambaSchool.EventRegistration;

import com.solledex.NambaSchool.Activities.ActivityMaster;
import com.solledex.NambaSchool.Activities.ActivityMasterRepository;
import com.solledex.NambaSchool.EventManagemnt.Event;
import com.solledex.NambaSchool.EventManagemnt.EventRepository;
import com.solledex.NambaSchool.Main.AcademicClassAssignment;
import com.solledex.NambaSchool.Main.StudentClassAssignment;
import com.solledex.NambaSchool.MainDto.StudentSearchDto;
import com.solledex.NambaSchool.MainRepository.StudentClassAssignmentRepository;
import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;
import com.solledex.NambaSchool.studentRegister.Student;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
public class EventRegistrationServiceImpl implements EventRegistrationService {

    private final EventRegistrationRepository registrationRepository;
    private final EventRegistrationMemberRepository memberRepository;
    private final EventRepository eventRepository;
    private final ActivityMasterRepository activityRepository;
    /**
     * Looks up StudentClassAssignment rows, so the ids passed to it are class-assignment ids, not
     * student ids.
     */
    private final StudentClassAssignmentRepository studentRepository;

    /**
     * Runs in one transaction, so a RuntimeException thrown by any lookup below, such as an
     * unknown student id after the registration is saved, rolls back the registration and any
     * members already written. The response carries the request dto as given, not the saved
     * entity.
     */
    @Override
    @Transactional
    public ApplicationResponse<EventRegistrationDto> register(EventRegistrationDto dto) {

        Event event = eventRepository.findById(dto.getEventId())
                .orElseThrow(() -> new RuntimeException("Event not found"));

        ActivityMaster activity = activityRepository.findById(dto.getActivityId())
                .orElseThrow(() -> new RuntimeException("Activity not found"));

        // The limit counts list entries, duplicates included: with a limit of 4, five ids are
        // rejected before anything is saved, while four ids pass.
        int max = activity.getMaxParticipants();
        if(dto.getStudentClassAssignmentIds().size() > max) {
            return ApplicationResponse.error("Maximum participants exceeded");
        }

        EventRegistration registration = EventRegistration.builder()
                .event(event)
                .activity(activity)
                .teamName(dto.getTeamName())
                .description(dto.getDescription())
                .academicYear(event.getAcademicYear()) // same academic year
                .build();

        // Saved before the members so each member row can reference the persisted registration.
        registration = registrationRepository.save(registration);

        // Each id becomes its own member row; a repeated id yields two rows for the same student.
        for(Long studentId : dto.getStudentClassAssignmentIds()) {

            StudentClassAssignment student = studentRepository.findById(studentId)
                    .orElseThrow(() -> new RuntimeException("Student not found"));

            EventRegistrationMember member = EventRegistrationMember.builder()
                    .registration(registration)
                    .studentClassAssignment(student)
                    .build();

            memberRepository.save(member);
        }

        return ApplicationResponse.success("Registration completed", dto);
    }

    /**
     * Builds a lighter DTO than mapToDto: members appear only as class-assignment ids, without
     * names, and no event or activity name is set. Issues one member query per registration.
     */
    @Override
    public ApplicationResponse<List<EventRegistrationDto>> getRegistrationsByEvent(Long eventId) {

        List<EventRegistration> registrations =
                registrationRepository.findByEventId(eventId);

        List<EventRegistrationDto> dtoList = registrations.stream().map(reg -> {

            List<Long> students = memberRepository
                    .findByRegistrationId(reg.getId())
                    .stream()
                    .map(m -> m.getStudentClassAssignment().getId())
                    .toList();

            return EventRegistrationDto.builder()
                    .id(reg.getId())
                    .eventId(reg.getEvent().getId())
                    .activityId(reg.getActivity().getId())
                    .teamName(reg.getTeamName())
                    .description(reg.getDescription())
                    .studentClassAssignmentIds(students)
                    .build();

        }).toList();

        return ApplicationResponse.success("Registrations fetched", dtoList);
    }
    /**
     * Maps every registration through mapToDto, which runs one member query per registration, so
     * cost grows with the number of registrations.
     */
    @Override
    public ApplicationResponse<List<EventRegistrationDto>> getAllRegistrations() {

        List<EventRegistrationDto> dtoList =
                registrationRepository.findAll()
                        .stream()
                        .map(this::mapToDto)
                        .toList();

        return ApplicationResponse.success("Registrations fetched", dtoList);
    }
    /**
     * Filters on the academic year stored on the registration, which register copies from the
     * event.
     */
    @Override
    public ApplicationResponse<List<EventRegistrationDto>> getRegistrationsByAcademicYear(
            Long academicYearId) {

        List<EventRegistrationDto> dtoList =
                registrationRepository.findByAcademicYearId(academicYearId)
                        .stream()
                        .map(this::mapToDto)
                        .toList();

        return ApplicationResponse.success("Registrations fetched", dtoList);
    }
    /**
     * Unlike register, an unknown id returns an error response instead of throwing.
     */
    @Override
    public ApplicationResponse<EventRegistrationDto> getRegistration(Long id) {

        EventRegistration reg = registrationRepository.findById(id).orElse(null);
        if(reg == null)
            return ApplicationResponse.error("Registration not found");

        return ApplicationResponse.success(
                "Registration fetched",
                mapToDto(reg)
        );
    }

    /**
     * The participant check runs before any field or member changes, so a rejected request leaves
     * the registration untouched. Team name and description are overwritten as sent, including
     * with null when the dto omits them.
     */
    @Override
    @Transactional
    public ApplicationResponse<EventRegistrationDto> updateRegistration(
            Long id,
            EventRegistrationDto dto) {

        EventRegistration registration =
                registrationRepository.findById(id).orElse(null);

        if(registration == null)
            return ApplicationResponse.error("Registration not found");

        // The limit is that of the registration's stored activity; any activityId sent is ignored,
        // and the stored activity and event are left unchanged.
        ActivityMaster activity = registration.getActivity();

        int max = activity.getMaxParticipants();

        if(dto.getStudentClassAssignmentIds().size() > max)
            return ApplicationResponse.error("Maximum participants exceeded");

        registration.setTeamName(dto.getTeamName());
        registration.setDescription(dto.getDescription());

        registrationRepository.save(registration);

        // remove old members
        memberRepository.deleteAll(
                memberRepository.findByRegistrationId(id)
        );

        // save new members
        for(Long studentId : dto.getStudentClassAssignmentIds()) {

            // An unknown id throws, and the transaction rollback restores the deleted members
            // along with the old team name and description.
            StudentClassAssignment student =
                    studentRepository.findById(studentId)
                            .orElseThrow(() ->
                                    new RuntimeException("Student not found"));

            EventRegistrationMember member =
                    EventRegistrationMember.builder()
                            .registration(registration)
                            .studentClassAssignment(student)
                            .build();

            memberRepository.save(member);
        }

        // Maps the registration after the new members are saved, in the same transaction, so the
        // response is built from the replaced member list.
        return ApplicationResponse.success(
                "Registration updated",
                mapToDto(registration)
        );
    }
    @Override
    @Transactional
    public ApplicationResponse<String> deleteRegistration(Long id) {

        EventRegistration reg =
                registrationRepository.findById(id).orElse(null);

        if(reg == null)
            return ApplicationResponse.error("Registration not found");

        // Members are removed first so none is left referencing the registration deleted next.
        memberRepository.deleteAll(
                memberRepository.findByRegistrationId(id)
        );

        registrationRepository.delete(reg);

        // The success response carries no data.
        return ApplicationResponse.success("Registration deleted", null);
    }
    @Override
    public ApplicationResponse<List<EventRegistrationDto>> getRegistrationsByActivity(Long activityId) {

        List<EventRegistrationDto> dtoList =
                registrationRepository.findByActivityId(activityId)
                        .stream()
                        .map(this::mapToDto)
                        .toList();

        return ApplicationResponse.success("Registrations fetched", dtoList);
    }

    /**
     * For each member, reads the student and its academic class assignment to build a search
     * entry: the name is first and last name joined by one space, and the date of birth is
     * rendered with toString. The result fills event and activity names and the full student list
     * rather than studentClassAssignmentIds.
     */
    private EventRegistrationDto mapToDto(EventRegistration reg) {

        List<StudentSearchDto> students =
                memberRepository.findByRegistrationId(reg.getId())
                        .stream()
                        .map(member -> {
                            StudentClassAssignment sca = member.getStudentClassAssignment();
                            Student student = sca.getStudent();
                            AcademicClassAssignment aca = sca.getAcademicClassAssignment();

                            return StudentSearchDto.builder()
                                    .studentId(student.getId())
                                    .studentClassAssignmentId(sca.getId())
                                    .studentName(student.getFirstName() + " " +
                                            student.getLastName())
                                    .rollNo(sca.getRollNumber())
                                    .dob(student.getDateOfBirth().toString())
                                    .fatherName(student.getFatherName())
                                    .className(aca.getClassEntity().getClassName())
                                    .sectionName(aca.getSection().getSectionName())
                                    .build();
                        }).toList();

        return EventRegistrationDto.builder()
                .id(reg.getId())
                .eventId(reg.getEvent().getId())
                .activityName(reg.getActivity().getActivityName())
                .eventName(reg.getEvent().getEventName())
                .activityId(reg.getActivity().getId())
                .teamName(reg.getTeamName())
                .description(reg.getDescription())
                .studentClassAssignment(students)
                .build();
    }
    /**
     * A registration must match both the activity and the academic year.
     */
    @Override
    public ApplicationResponse<List<EventRegistrationDto>> getByActivityAndAcademic(
            Long activityId, Long academicYearId) {

        List<EventRegistrationDto> dtoList =
                registrationRepository
                        .findByActivityIdAndAcademicYearId(activityId, academicYearId)
                        .stream()
                        .map(this::mapToDto)
                        .toList();

        return ApplicationResponse.success("Registrations fetched", dtoList);
    }

    @Override
    public ApplicationResponse<List<EventRegistrationDto>> getByEventAndAcademic(
            Long eventId, Long academicYearId) {

        List<EventRegistrationDto> dtoList =
                registrationRepository
                        .findByEventIdAndAcademicYearId(eventId, academicYearId)
                        .stream()
                        .map(this::mapToDto)
                        .toList();

        return ApplicationResponse.success("Registrations fetched", dtoList);
    }

    @Override
    public ApplicationResponse<List<EventRegistrationDto>> getByEventAndActivityAndAcademic(
            Long eventId, Long activityId, Long academicYearId) {

        // The repository method takes academic year before activity, so the arguments are
        // reordered to match its name.
        List<EventRegistrationDto> dtoList =
                registrationRepository
                        .findByEventIdAndAcademicYearIdAndActivityId(
                                eventId, academicYearId, activityId)
                        .stream()
                        .map(this::mapToDto)
                        .toList();

        return ApplicationResponse.success("Registrations fetched", dtoList);
    }
}
