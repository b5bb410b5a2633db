/*
 * REST endpoints under /api/classresult for creating, listing, finding, updating and deleting
 * class results. Each handler passes its request body or query parameters straight to
 * ClassResultService and returns that service's ApplicationResponse unchanged. Any exception
 * thrown during the service call is caught and turned into ApplicationResponse.error, with the
 * exception message appended to a fixed text, instead of reaching Spring's error handling.
 */
package com.solledex.NambaSchool.classResultReport;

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
@RequestMapping("/api/classresult")
@RequiredArgsConstructor
public class ClassResultController {

    /**
     * Final, so Lombok's generated constructor requires it and Spring injects the service through
     * that constructor.
     */
    private final ClassResultService classResultService;

    /**
     * Create And Saved Class Result
     */
    @PostMapping("/save")
    public ApplicationResponse<ClassResult> createClassResult(@RequestBody ClassResultDto classResultDto) {
        // The catch covers only the service call; an unreadable JSON body is rejected by Spring
        // before this method runs.
        try {
            return classResultService.createClassResult(classResultDto);
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while create classresult" + e.getMessage());
        }
    }

    /**
     * Finding All Class Results
     */
    @GetMapping("/findall")
    public ApplicationResponse<List<ClassResult>> findAll() {
        try {
            return classResultService.findAll();
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while findAll classresult" + e.getMessage());
        }
    }

    /**
     * Finding Class Result Details By Id
     */
    @GetMapping("/findbyid")
    public ApplicationResponse<?> findById(@RequestParam Long id) {
        // The id comes from the query string, as in ?id=5; a missing id fails Spring's
        // required-parameter check before the try block is reached.
        try {
            return classResultService.findById(id);
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while find By classresult id" + e.getMessage());
        }
    }

    /**
     * Updated Class Result By Id
     */
    @PostMapping("/updatebyid")
    public ApplicationResponse<ClassResult> updateById(@RequestParam Long id, @RequestBody ClassResultDto classResultDto) {
        // An update is sent as POST, with the target id in the query string and the new values in
        // the JSON body.
        try {
            return classResultService.updateById(id, classResultDto);
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while update By classresult id" + e.getMessage());
        }
    }

    /**
     * Deleting Class Result By Id
     */
    @DeleteMapping("/deletebyid")
    public ApplicationResponse<ClassResult> deleteById(@RequestParam Long id) {
        try {
            return classResultService.deleteById(id);
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while delete By classresult id" + e.getMessage());
        }
    }

    /**
     * Finding Class Result By Student Name
     */
    @GetMapping("/name")
    public ApplicationResponse<?> findByStudentName(@RequestParam String studentName){
        // The wildcard response type passes on whatever payload type the service returns for this
        // lookup.
        try {
            return classResultService.findByStudentName(studentName);
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while findByStudentName in classresult" + e.getMessage());
        }
    }

    /**
     * Finding by Rollnumber
     */
    @GetMapping("/rollnumber")
    public ApplicationResponse<?> findByRollNumber(@RequestParam String rollNumber){
        // The roll number is taken as a String, so leading zeros or letters reach the service
        // unchanged.
        try {
            return classResultService.findByRollNumber(rollNumber);
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while findByRollNumber in classresult" + e.getMessage());
        }
    }


}
