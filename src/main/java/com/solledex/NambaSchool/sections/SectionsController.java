/*
 * Serves section operations over HTTP under /api/Sections, passing each request to SectionsService
 * and returning its ApplicationResponse unchanged. Each handler also catches any exception thrown
 * by the service and returns an error response that carries the exception message.
 */
package com.solledex.NambaSchool.sections;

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
@RequestMapping("/api/Sections")
@AllArgsConstructor
public class SectionsController {
    private final SectionsService sectionsService;

    /**
     * The JSON body's sectionName list holds the names to create, and the response carries the
     * saved entities.
     */
    @PostMapping("/save")
    public ApplicationResponse<List<Sections>> createSection(@RequestBody SectionRequest sectionRequest){
        try{
            return sectionsService.createSection(sectionRequest);
        }catch (Exception e){
            return ApplicationResponse.error("An error occurred while createSection"+ e.getMessage());
        }
    }

    @GetMapping("/findall")
    public ApplicationResponse<List<SectionsDto>> findAll(){
        try{
            return  sectionsService.findAll();
        }catch (Exception e){
            return ApplicationResponse.error("An error occurred while findAll"+ e.getMessage());
        }
    }

    /**
     * The id comes from the query string, as in /findbyid?id=3; the parameter is required, so
     * Spring rejects a request without it before this method runs.
     */
    @GetMapping("/findbyid")
    public ApplicationResponse<SectionsDto> findById(@RequestParam Long id){
        try {
            return sectionsService.findById(id);
        }catch (Exception e){
            return ApplicationResponse.error("An error occurred while find By Sections id"+ e.getMessage());
        }
    }

    /**
     * The update uses POST, with the new values in the body and the target id in the query string,
     * and returns the entity rather than a DTO.
     */
    @PostMapping("/updatebyid")
    public ApplicationResponse<Sections> updateById(@RequestBody SectionsDto sectionsDto, @RequestParam Long id){
        try {
            return sectionsService.updateById(sectionsDto, id);
        }catch (Exception e){
            return ApplicationResponse.error("An error occurred while update By Sections id"+ e.getMessage());
        }
    }

    @DeleteMapping("/deletebyid")
    public ApplicationResponse<Sections> deleteById(@RequestParam Long id){
        try{
           return sectionsService.deleteById(id);
        }catch (Exception e){
            return ApplicationResponse.error("An error occurred while delete By Sections id"+ e.getMessage());
        }
    }
}
