/*
 * Exposes notice operations as REST endpoints under /api/notices, each handing its request
 * parameters and JSON body straight to NoticeService and returning the service's
 * ApplicationResponse unchanged. The controller keeps no state and has no logic of its own, so
 * validation, date filtering and persistence all happen behind the service. Listing endpoints
 * always call the service's four-argument forms, passing null for any of filterType, startDate or
 * endDate that the request leaves out.
 */
package com.solledex.NambaSchool.NoticeBoard;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;
import com.solledex.NambaSchool.user.Role;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/notices")
public class NoticeController {

    @Autowired
    private NoticeService service;

    @PostMapping("/save")
    public ApplicationResponse<NoticeDto> save(@RequestBody NoticeDto dto) {
        return service.save(dto);
    }

    /**
     * Updates go through POST, not PUT: the target id arrives as a query parameter and the new
     * values arrive as the JSON body.
     */
    @PostMapping("/update")
    public ApplicationResponse<NoticeDto> update(@RequestParam Long id, @RequestBody NoticeDto dto) {
        return service.update(id, dto);
    }

    @GetMapping("/findbyid")
    public ApplicationResponse<NoticeDto> findById(@RequestParam Long id) {
        return service.findById(id);
    }

    /**
     * The acaId query parameter becomes the service's first argument, which NoticeService names
     * academicYearId.
     */
    @GetMapping("/findall")
    public ApplicationResponse<List<NoticeDto>> findAll(
            @RequestParam Long acaId,
            @RequestParam(required = false) String filterType,
            @RequestParam(required = false) String startDate,
            @RequestParam(required = false) String endDate) {
        return service.findAll(acaId, filterType, startDate, endDate);
    }

    @DeleteMapping("/delete")
    public ApplicationResponse<String> deleteById(@RequestParam Long id) {
        return service.deleteById(id);
    }

    @GetMapping("/academic-year")
    public ApplicationResponse<List<NoticeDto>> findByAcademicYearId(@RequestParam Long academicYearId) {
        return service.findByAcademicYearId(academicYearId);
    }

    /**
     * Spring converts the role parameter to the Role enum by constant name, and a value that
     * matches no constant fails conversion before the service is called.
     */
    @GetMapping("/role")
    public ApplicationResponse<List<NoticeDto>> findByRole(
            @RequestParam Role role,
            @RequestParam(required = false) String filterType,
            @RequestParam(required = false) String startDate,
            @RequestParam(required = false) String endDate) {
        return service.findByRole(role, filterType, startDate, endDate);
    }

    @GetMapping("/getclasses")
    public ApplicationResponse<List<NoticeDto>> findByAcademicClassAssignmentId(
            @RequestParam Long acaId,
            @RequestParam(required = false) String filterType,
            @RequestParam(required = false) String startDate,
            @RequestParam(required = false) String endDate) {
        return service.findByAcademicClassAssignmentId(acaId, filterType, startDate, endDate);
    }
}
