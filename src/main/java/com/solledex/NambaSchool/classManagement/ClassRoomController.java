/*
 * Exposes create, list, find, update and delete for classroom records under /api/classroom,
 * passing each request to ClassRoomService. Each handler also catches exceptions thrown by the
 * service and returns an error ApplicationResponse with the exception message appended, so clients
 * get a response body instead of a server error.
 */
package com.solledex.NambaSchool.classManagement;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequiredArgsConstructor
@RequestMapping("/api/classroom")
public class ClassRoomController {

    private final ClassRoomService classRoomService;

    /**
     * The body is a DTO; turning it into an entity is left to the service.
     */
    @PostMapping("/save")
    public ApplicationResponse<ClassRoom> createClassRoom(@RequestBody ClassRoomDto classRoomDto) {
        try {
            return classRoomService.createClassRoom(classRoomDto);
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while createClassRoom" + e.getMessage());
        }
    }

    @GetMapping("/findall")
    public ApplicationResponse<List<ClassRoom>> findall() {
        try {
            return classRoomService.findall();
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while findall ClassRoom" + e.getMessage());
        }
    }

    /**
     * The wildcard return type lets the service choose the payload type of the found record.
     */
    @GetMapping("/findbyid")
    public ApplicationResponse<?> findById(@RequestParam Long id) {
        try {
            return classRoomService.findById(id);
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while findById ClassRoom" + e.getMessage());
        }
    }

    /**
     * Updates use POST, with the record id passed as a query parameter and the new values in the
     * body.
     */
    @PostMapping("/updatebyid")
    public ApplicationResponse<ClassRoom> updateById(@RequestBody ClassRoomDto classRoomDto, @RequestParam Long id) {
        try {
            return classRoomService.updateById(classRoomDto, id);
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while updateById ClassRoom" + e.getMessage());
        }
    }

    /**
     * The id comes from the query string, as in the find and update endpoints.
     */
    @DeleteMapping("/deletebyid")
    public ApplicationResponse<ClassRoom> deleteById(@RequestParam Long id) {
        try {
            return classRoomService.deleteById(id);
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while deleteById ClassRoom" + e.getMessage());
        }
    }

}
