/*
 * Implements the games-register operations over two repositories and the mapper. Create and update
 * follow the same path: copy the scalar fields, resolve the classId list into ClassEntity rows,
 * build one Participants per ParticipantsDto linked to its own class and back to the register,
 * then save the register once. Reads load entities and map them to DTOs. Every method catches any
 * exception and returns it as an error response, so lookups that throw RuntimeException surface as
 * error text.
 */
package com.solledex.NambaSchool.gamesRegister;

import com.solledex.NambaSchool.ClassEntity.ClassEntity;
import com.solledex.NambaSchool.ClassEntity.ClassEntityRepository;
import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class GamesRegisterServiceImpl implements GamesRegisterService {

    private final GamesRegisterRepository gamesRegisterRepository;
    private final GamesRegisterMapper gamesRegisterMapper;
    private final ClassEntityRepository classEntityRepository;

    @Override
    public ApplicationResponse<GamesRegister> createGamesRegister(GamesRegisterDto gamesRegisterDto) {
        try {
            GamesRegister gamesRegister = gamesRegisterMapper.mapToEntity(gamesRegisterDto);
            // findAllById returns only the ids that exist, so ids [1, 2, 99] with no class 99
            // yield two classes and no error; only an empty result is rejected below.
            List<ClassEntity> classEntities = classEntityRepository.findAllById(gamesRegisterDto.getClassId());

            if (classEntities == null || classEntities.isEmpty()) {
                return ApplicationResponse.error("ClassEntity not found");
            }
            gamesRegister.setClassEntity(classEntities);

            List<Participants> participants = new ArrayList<>();
            // A null participantsDtos list throws here and is returned as an error by the catch
            // below; an empty list creates a register with no participants.
            for (ParticipantsDto participantsdto : gamesRegisterDto.getParticipantsDtos()) {
                // Each participant's class is looked up separately; an unknown id throws before
                // save is reached, so nothing is saved for this request.
                ClassEntity classEntity = classEntityRepository.findById(participantsdto.getClassId())
                        .orElseThrow(() -> new RuntimeException("ClassEntity not found with id: " + participantsdto.getClassId()));

                Participants participant = new Participants();
                participant.setStudentName(participantsdto.getStudentName());
                participant.setClassEntity(classEntity);
                participant.setDesignation(participantsdto.getDesignation());
                participant.setStudentAge(participantsdto.getStudentAge());
                // Links the participant back to this register so both sides of the relation refer
                // to each other before saving.
                participant.setGamesRegister(gamesRegister);
                participants.add(participant);
            }
            gamesRegister.setParticipants(participants);

            // The register is saved once, at the end; the response carries the entity returned by
            // save rather than a DTO.
            GamesRegister savedGamesRegister = gamesRegisterRepository.save(gamesRegister);
            return ApplicationResponse.success("Successfully created GamesRegister", savedGamesRegister);
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while creating GamesRegister: " + e.getMessage());
        }
    }


    @Override
    public ApplicationResponse<List<GamesRegisterDto>> findAll() {
        try {
            List<GamesRegister> gamesRegisters = gamesRegisterRepository.findAll();
            // An empty table is reported as an error, not as a successful empty list.
            if (gamesRegisters.isEmpty()) {
                return ApplicationResponse.error("GamesRegister Not found");
            }
            List<GamesRegisterDto> gamesRegisterDtos = gamesRegisters.stream()
                    .map(gamesRegisterMapper::mapEntityToDto)
                    .collect(Collectors.toList());
            return ApplicationResponse.success("Successfully find all GamesRegister", gamesRegisterDtos);
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while GamesRegister findAll" + e.getMessage());
        }
    }

    @Override
    public ApplicationResponse<GamesRegisterDto> findById(Long id) {
        try {
            Optional<GamesRegister> optional = gamesRegisterRepository.findById(id);
            if (!optional.isPresent()) {
                return ApplicationResponse.error("GamesRegister Not found");
            }
            GamesRegisterDto gamesRegisterDto = gamesRegisterMapper.mapEntityToDto(optional.get());
            return ApplicationResponse.success("Successfully findById GamesRegister", gamesRegisterDto);
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while GamesRegister findById" + e.getMessage());
        }
    }

    @Override
    public ApplicationResponse<GamesRegister> updateById(GamesRegisterDto gamesRegisterDto, Long id) {
        try {
            // An unknown id throws here; the catch turns it into an error whose text ends with the
            // not-found message.
            GamesRegister gamesRegister = gamesRegisterRepository.findById(id)
                    .orElseThrow(() -> new RuntimeException("GamesRegister Not found"));
            // Title and description change only when non-null, but the classes and participants
            // below are replaced wholesale, so classId and participantsDtos must be sent again on
            // every update.
            gamesRegisterMapper.updateToEntity(gamesRegister, gamesRegisterDto);

            List<ClassEntity> classEntities = classEntityRepository.findAllById(gamesRegisterDto.getClassId());
            // Returns without calling save when none of the given class ids exist.
            if (classEntities == null || classEntities.isEmpty()) {
                return ApplicationResponse.error("ClassEntity not found");
            }
            gamesRegister.setClassEntity(classEntities);

            List<Participants> participants = new ArrayList<>();
            for (ParticipantsDto participantsdto : gamesRegisterDto.getParticipantsDtos()) {
                ClassEntity classEntity = classEntityRepository.findById(participantsdto.getClassId())
                        .orElseThrow(() -> new RuntimeException("ClassEntity not found with id: " + participantsdto.getClassId()));

                Participants participant = new Participants();
                participant.setStudentName(participantsdto.getStudentName());
                participant.setClassEntity(classEntity);
                participant.setDesignation(participantsdto.getDesignation());
                participant.setStudentAge(participantsdto.getStudentAge());
                participant.setGamesRegister(gamesRegister);
                participants.add(participant);
            }
            // Replaces the contents of the loaded collection in place instead of assigning a new
            // list; a register holding three participants, updated with two DTOs, ends up with
            // exactly those two new objects.
            gamesRegister.getParticipants().clear();
            gamesRegister.getParticipants().addAll(participants);

            GamesRegister savedGamesRegister = gamesRegisterRepository.save(gamesRegister);
            return ApplicationResponse.success("Successfully update GamesRegister", savedGamesRegister);
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while GamesRegister updateById" + e.getMessage());
        }
    }

    @Override
    public ApplicationResponse<GamesRegister> deleteById(Long id) {
        try {
            // Loads first only to check that the record exists; an unknown id throws and is
            // reported as an error instead of reaching deleteById.
            GamesRegister gamesRegister = gamesRegisterRepository.findById(id)
                    .orElseThrow(() -> new RuntimeException("GamesRegister Not found"));
            gamesRegisterRepository.deleteById(id);
            // Success carries a null payload because the record no longer exists.
            return ApplicationResponse.success("Successfully delete GamesRegister", null);
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while delete GamesRegister" + e.getMessage());
        }
    }

}
