/*
 * Carries out class-room operations by mapping between ClassRoomDto and ClassRoom and handing
 * storage calls to ClassRoomDao. Each public method wraps its DAO calls in try/catch, so a failure
 * comes back as an error ApplicationResponse rather than as a thrown exception. Lookup returns a
 * DTO copy, while create and update return the entity the DAO hands back. Update loads the stored
 * entity first and then overwrites only the fields the request sets.
 */
package com.solledex.NambaSchool.classManagement;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

import java.util.List;
import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class ClassRoomServiceImpl implements ClassRoomService {
    /**
     * Final so that Lombok's generated constructor takes it, which is how Spring injects the DAO.
     */
    private final ClassRoomDao classRoomDao;

    @Override
    public ApplicationResponse<ClassRoom> createClassRoom(ClassRoomDto classRoomDto) {
        try {
            ClassRoom classRoom = mapRequestToEntity(classRoomDto);
            ClassRoom savaClassRoom = classRoomDao.createClassRoom(classRoom);
            return ApplicationResponse.success("Successfully createClassRoom", savaClassRoom);
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while createClassRoom" + e.getMessage());
        }
    }

    /**
     * Builds a new entity from the request's four data fields; the request's id is not copied, so
     * the entity starts with a null id.
     */
    private ClassRoom mapRequestToEntity(ClassRoomDto classRoomDto) {
        return ClassRoom.builder()
                .section(classRoomDto.getSection())
                .standard(classRoomDto.getStandard())
                .studentId(classRoomDto.getStudentId())
                .teacherId(classRoomDto.getTeacherId())
                .build();
    }

    @Override
    public ApplicationResponse<List<ClassRoom>> findall() {
        try {
            List<ClassRoom> list = classRoomDao.findall();
            // An empty table is reported as an error, not as a success with an empty list.
            if (list.isEmpty()) {
                return ApplicationResponse.error("ClassRoom is not found");
            }
            return ApplicationResponse.success("Successfully findall ClassRoom", list);
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while findall ClassRoom" + e.getMessage());
        }
    }

    @Override
    public ApplicationResponse<?> findById(Long id) {
        try {
            Optional<ClassRoom> optional = classRoomDao.findById(id);
            if (optional.isPresent()) {
                ClassRoomDto classRoomDto = mapToEntityDto(optional.get());
                return ApplicationResponse.success("Successfully findBy ClassRoom id", classRoomDto);
            }
            return ApplicationResponse.error("ClassRoom is not found");
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while find by ClassRoom id" + e.getMessage());
        }
    }

    private ClassRoomDto mapToEntityDto(ClassRoom classRoom) {
        return ClassRoomDto.builder()
                .id(classRoom.getId())
                .section(classRoom.getSection())
                .standard(classRoom.getStandard())
                .studentId(classRoom.getStudentId())
                .teacherId(classRoom.getTeacherId()).build();
    }

    @Override
    public ApplicationResponse<ClassRoom> updateById(ClassRoomDto classRoomDto, Long id) {
        try {
            Optional<ClassRoom> optional = classRoomDao.findById(id);
            // If no row has this id, get() throws NoSuchElementException, and the catch below
            // turns it into an error response that includes that exception's message.
            ClassRoom classRoom = optional.get();
            updateRequestFromEntity(classRoom, classRoomDto);
            // The same DAO method used for creation receives the loaded entity, which still
            // carries its stored id.
            ClassRoom saveClassRoom = classRoomDao.createClassRoom(classRoom);
            return ApplicationResponse.success("Successfully update by ClassRoom id", saveClassRoom);
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while update by ClassRoom id" + e.getMessage());
        }
    }

    /**
     * A null field in the request means leave it unchanged, so a field can't be cleared this way;
     * for example, a body with only teacherId set changes only the teacher id.
     */
    private void updateRequestFromEntity(ClassRoom classRoom, ClassRoomDto classRoomDto) {
        if (classRoomDto.getSection() != null)
            classRoom.setSection(classRoomDto.getSection());
        if (classRoomDto.getStandard() != null)
            classRoom.setStandard(classRoomDto.getStandard());
        if (classRoomDto.getStudentId() != null)
            classRoom.setStudentId(classRoomDto.getStudentId());
        if (classRoomDto.getTeacherId() != null)
            classRoom.setTeacherId(classRoomDto.getTeacherId());
    }

    @Override
    public ApplicationResponse<ClassRoom> deleteById(Long id) {
        try {
            Optional<ClassRoom> existClassRoom = classRoomDao.findById(id);
            // Checking first lets a missing id return a not-found error before deleteById is ever
            // called.
            if (existClassRoom.isEmpty()) {
                return ApplicationResponse.error("ClassRoom id is not found");
            }
            classRoomDao.deleteById(id);
            // The success response carries null in place of the deleted class room.
            return ApplicationResponse.success("Successfully delete by ClassRoom id", null);
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while delete by ClassRoom id" + e.getMessage());
        }
    }
}
