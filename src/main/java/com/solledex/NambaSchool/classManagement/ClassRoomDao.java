/*
 * Wraps ClassRoomRepository with save, list, find and delete calls for ClassRoom entities, passing
 * each one straight through to the repository.
 */
package com.solledex.NambaSchool.classManagement;

import java.util.List;
import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Repository;

@Repository
@RequiredArgsConstructor
public class ClassRoomDao {

    private final ClassRoomRepository classRoomRepository;

    /**
     * The repository's save inserts a record with no id and updates one whose id exists, so this
     * also serves updates.
     */
    public ClassRoom createClassRoom(ClassRoom classRoom) {
        return classRoomRepository.save(classRoom);
    }

    public List<ClassRoom> findall() {
        return classRoomRepository.findAll();
    }

    public Optional<ClassRoom> findById(Long id) {
        return classRoomRepository.findById(id);
    }

    public void deleteById(Long id) {
        classRoomRepository.deleteById(id);
    }
}
