/*
 * REST endpoints under /api/fees that pass each request to FeesInformationService and return its
 * ApplicationResponse as is. Every handler catches any exception and turns it into an error
 * response whose text is a fixed prefix followed by the exception message, so a failing call still
 * returns an ApplicationResponse rather than propagating the exception.
 */
package com.solledex.NambaSchool.feesInformation;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

import java.util.List;

import lombok.AllArgsConstructor;

import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/fees")
@AllArgsConstructor
public class FeesInformationController {
    private final FeesInformationService feesInformationService;

    /**
     * The DTO comes from the JSON body; the service builds the response, including its data and
     * status.
     */
    @PostMapping("/save")
    public ApplicationResponse<FeesInformationDto> createFees(
            @RequestBody FeesInformationDto feesInformationDto) {
        try{
            return feesInformationService.createFees(feesInformationDto);
        } catch(Exception e){
            return ApplicationResponse.error("An error occurred while createFees" + e.getMessage());
        }
    }


    @GetMapping("/findall")
    public ApplicationResponse<List<FeesInformationDto>> findAll() {
        try{
            return feesInformationService.findAll();
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while findAll"+e.getMessage());
        }
    }

    /**
     * The id comes from a query parameter, for example GET /api/fees/findbyid?id=5.
     */
    @GetMapping("/findbyid")
    public ApplicationResponse<FeesInformationDto> findById(@RequestParam Long id) {
        try{
            return feesInformationService.findById(id);
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while Fees findById" + e.getMessage());
        }
    }

    /**
     * Update takes the new values in the JSON body and the target id as a query parameter, for
     * example POST /api/fees/updatebyid?id=5.
     */
    @PostMapping("/updatebyid")
    public ApplicationResponse<FeesInformationDto> updateById(
            @RequestBody FeesInformationDto feesInformationDto,
            @RequestParam Long id) {
        try{
            return feesInformationService.updateFees(id, feesInformationDto);
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while Fees updateById" + e.getMessage());
        }
    }

    /**
     * The id is a query parameter, as in findById; whatever the service returns for an unknown id
     * is passed back unchanged.
     */
    @DeleteMapping("/deletebyid")
    public ApplicationResponse<String> deleteById(@RequestParam Long id) {
        try{
            return feesInformationService.deleteFees(id);
        } catch (Exception e) {
            return ApplicationResponse.error("An error occurred while Fees deleteById" + e.getMessage());
        }
    }
}
