/*
 * Exposes school profile operations over HTTP under /api/school-profile, and each endpoint binds
 * the request and hands it straight to SchoolProfileService. The service's ApplicationResponse
 * wrapper is returned unchanged as the body. Save and update read a SchoolProfileDto from the JSON
 * body, while the lookups read their ids from query parameters.
 */
package com.solledex.NambaSchool.SchoolProfile;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

import java.util.List;

import lombok.AllArgsConstructor;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@AllArgsConstructor
@RequestMapping("/api/school-profile")
public class SchoolProfileController {

    /**
     * Spring injects the service through the Lombok-generated constructor.
     */
    private final SchoolProfileService service;

    @PostMapping("/save")
    public ApplicationResponse<SchoolProfileDto> save(@RequestBody SchoolProfileDto requestDto) {
        return service.save(requestDto);
    }

    /**
     * Update is a POST, and the target id comes from the query string, as in /update?id=5, apart
     * from any id in the body.
     */
    @PostMapping("/update")
    public ApplicationResponse<SchoolProfileDto> update(@RequestParam Long id, @RequestBody SchoolProfileDto requestDto) {
        return service.update(id, requestDto);
    }

    @GetMapping("/findbyid")
    public ApplicationResponse<SchoolProfileDto> findById(@RequestParam Long id) {
        return service.findById(id);
    }

    /**
     * The query parameter must be spelled schoolid in lower case, as in
     * /findbyschoolid?schoolid=12.
     */
    @GetMapping("/findbyschoolid")
    public ApplicationResponse<SchoolProfileDto> findBySchoolId(@RequestParam Long schoolid) {
        return service.findBySchoolId(schoolid);
    }

    @GetMapping("/findall")
    public ApplicationResponse<List<SchoolProfileDto>> findAll() {
        return service.findAll();
    }

}
