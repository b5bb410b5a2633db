/*
 * REST endpoints under /api/admission that forward each request to AdmissionService and return its
 * ApplicationResponse unchanged. Every handler wraps the service call in try/catch and converts
 * any thrown exception into an error response with the exception message appended. The
 * Authorization header is optional on all endpoints, so the token may be null; only save and
 * bulk-upload pass it on to the service. Ids arrive as query parameters, and bodies are JSON
 * mapped to AdmissionDto or BulkAdmissionRequest.
 */
package com.solledex.NambaSchool.Admission;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/admission")
public class AdmissionController {

    /**
     * The service is set by field injection, so this controller has no constructor dependency to
     * supply in tests.
     */
    @Autowired
    private AdmissionService admissionService;


    /**
     * Creates one admission from the JSON body; the token is forwarded even when the header is
     * absent and it is therefore null.
     */
    @PostMapping("/save")
    public ApplicationResponse<Admission> saveAdmission(@RequestBody AdmissionDto studentDto, @RequestHeader(value = "Authorization", required = false) String token){

        try {
            return admissionService.saveAdmission(studentDto,token);
        }
        catch (Exception e){
            return ApplicationResponse.error("An error occurred while save student"+e.getMessage());

        }
    }

    /**
     * Unwraps the admission list from BulkAdmissionRequest and hands the whole batch to the
     * service in a single call; the wildcard return type mirrors whatever response type the
     * service produces.
     */
    @PostMapping("/bulk-upload")
    public ApplicationResponse<?> bulkupload(@RequestBody BulkAdmissionRequest request, @RequestHeader(value = "Authorization", required = false) String token){

        try {
            return admissionService.saveAdmissions(request.getAdmissions(),token);
        }
        catch (Exception e){
            return ApplicationResponse.error("An error occurred while save student"+e.getMessage());

        }
    }

    @GetMapping("/findall")
    public ApplicationResponse<List<AdmissionDto>> getAllAdmission(@RequestHeader(value = "Authorization", required = false) String token){

        try {
            return admissionService.getAllAdmissions();
        }
        catch (Exception e){
            return ApplicationResponse.error("An error occurred while get all student"+e.getMessage());

        }
    }
    /**
     * The id comes from the query string, for example /api/admission/findbyid?id=5. A missing id
     * is rejected by Spring's parameter binding before this method runs, so this catch never
     * handles that case.
     */
    @GetMapping("/findbyid")
    public ApplicationResponse<AdmissionDto> findByAdmissionId (@RequestParam Long id,@RequestHeader(value = "Authorization", required = false) String token){

        try {
            return admissionService.findByAdmissionId(id);
        }
        catch (Exception e){
            return ApplicationResponse.error("An error occurred while find by student id"+e.getMessage());

        }
    }
    /**
     * The id here is a class id, not an admission id, and is passed to findAdmissionsByClassId.
     */
    @GetMapping("/findbyclassid")
    public ApplicationResponse<List<AdmissionDto>> findAdmissionsByClassId (@RequestParam Long id,@RequestHeader(value = "Authorization", required = false) String token){

        try {
            return admissionService.findAdmissionsByClassId(id);
        }
        catch (Exception e){
            return ApplicationResponse.error("An error occurred while find by student id"+e.getMessage());

        }
    }

    /**
     * Uses HTTP DELETE with the id as a query parameter, for example /api/admission/delete?id=5.
     */
    @DeleteMapping("/delete")
    public ApplicationResponse<Admission> deleteByAdmissionId (@RequestParam Long id,@RequestHeader(value = "Authorization", required = false) String token){
        try {
            return admissionService.deleteByAdmissionId(id);
        }
        catch (Exception e){
            return ApplicationResponse.error("An error occurred while delete by student id"+e.getMessage());

        }
    }

    /**
     * Update is mapped to POST rather than PUT and takes both the DTO body and the target id query
     * parameter.
     */
    @PostMapping("/update")
    public ApplicationResponse<Admission> updateByAdmissionId (@RequestBody AdmissionDto studentDto, @RequestParam Long id, @RequestHeader(value = "Authorization", required = false) String token){

        try {
            return admissionService.updateByAdmissionId(studentDto, id);
        }
        catch (Exception e){
            return ApplicationResponse.error("An error occurred while update by student id"+e.getMessage());

        }
    }
}
