/*
 * REST endpoints under /api/class that hand each request to the class service and return its
 * response. Each handler wraps the call so a thrown exception becomes an error response with the
 * exception message appended. The delete handler is the exception: a
 * DataIntegrityViolationException is rethrown to propagate out of the controller. Every handler
 * accepts an optional Authorization header.
 */
package com.solledex.NambaSchool.ClassEntity;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/class")
@RequiredArgsConstructor
public class ClassEntityController {

    private final ClassEntityService standardsService;

    /**
     * The service answers a create with a list of class entities rather than a single one.
     */
    @PostMapping("/save")
    public ApplicationResponse<List<ClassEntity>> createStandard(@RequestBody ClassEntityRequest standardsDto,
            @RequestHeader(value = "Authorization", required = false) String token) {
        try {
            return standardsService.createStandard(standardsDto);
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while createStandard" + e.getMessage());
        }

    }

    /**
     * The missing leading slash makes no difference here; Spring joins it with the class-level
     * mapping as /api/class/findall.
     */
    @GetMapping("findall")
    public ApplicationResponse<List<ClassEntityDto>> findAll(
            @RequestHeader(value = "Authorization", required = false) String token) {
        try {
            return standardsService.findAll();
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while findAll " + e.getMessage());
        }

    }

    @GetMapping("/findbyid")
    public ApplicationResponse<ClassEntityDto> findById(@RequestParam Long id,
            @RequestHeader(value = "Authorization", required = false) String token) {
        try {
            return standardsService.findById(id);
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while find By Standards id" + e.getMessage());
        }

    }

    /**
     * Update is a POST that takes the target id as a query parameter and the new values in the
     * body.
     */
    @PostMapping("/updatebyid")
    public ApplicationResponse<ClassEntity> updateById(@RequestBody ClassEntityDto standardsDto,
            @RequestParam Long id,
            @RequestHeader(value = "Authorization", required = false) String token) {
        try {
            return standardsService.updateById(standardsDto, id);
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while update By Standards id" + e.getMessage());
        }

    }

    /**
     * The force and temp flags default to false when omitted and are passed unchanged to the
     * service, which decides what they do.
     */
    @DeleteMapping("/deletebyid")
    public ApplicationResponse<ClassEntity> deleteById(
            @RequestParam Long id,
            @RequestParam(value = "force", required = false, defaultValue = "false") Boolean force,
            @RequestParam(value = "temp", required = false, defaultValue = "false") Boolean temp,
            @RequestHeader(value = "Authorization", required = false) String token) {
        try {
            return standardsService.deleteById(id, force, temp);
        } catch (DataIntegrityViolationException e) {
            throw e;
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while delete By Standards id: " + e.getMessage());
        }
    }

}
