/*
 * Contract for class-room create, list, lookup, partial update and delete, each returning an
 * ApplicationResponse that carries the result data or an error message.
 */
package com.solledex.NambaSchool.classManagement;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

import java.util.List;

public interface ClassRoomService {
    ApplicationResponse<ClassRoom> createClassRoom(ClassRoomDto classRoomDto);

    ApplicationResponse<List<ClassRoom>> findall();

    ApplicationResponse<?> findById(Long id);

    ApplicationResponse<ClassRoom> updateById(ClassRoomDto classRoomDto, Long id);

    ApplicationResponse<ClassRoom> deleteById(Long id);
}
