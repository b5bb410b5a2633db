/*
 * REST endpoints under /api/dropdown that forward each request to DynamicDropdownService and
 * return its ApplicationResponse. findall is the only handler that touches TenantContext: it sets
 * a fixed tenant name for the length of the call and clears it afterwards.
 */
package com.solledex.NambaSchool.dynamicDropdown;

import com.solledex.NambaSchool.DB.TenantContext;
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
@RequestMapping("/api/dropdown")
@RequiredArgsConstructor
public class DynamicDropdownController {

    private final DynamicDropdownService service;





    /**
     * Returns the id produced by the service's createOrUpdateDropdown.
     */
    @PostMapping("/add")
    public ApplicationResponse<Long> add(@RequestBody DynamicDropdownDTO dto) {
        return service.createOrUpdateDropdown(dto);
    }






    /**
     * The response uses a wildcard type, so the service decides the payload.
     */
    @PostMapping("/update")
    public ApplicationResponse<?> updateDropdown(
            @RequestBody DynamicDropdownDTO request) {
        return service.updateDropdown(request);
    }


    /**
     * Matches on module name and dropdown name only; /by-field does the same but also narrows by
     * school id.
     */
    @GetMapping("/getByField")
    public ApplicationResponse<List<DynamicDropdownDTO>> getByField(
            @RequestParam String moduleName,
            @RequestParam String dropdownName) {
        return service.getDropdownsByField(moduleName, dropdownName);
    }

// Always reads from the super admin tenant database
@GetMapping("/findall")
public ApplicationResponse<List<DynamicDropdownDTO>> getAll() {
    String dbname = "yaarky_super_admin";
    TenantContext.setCurrentTenant(dbname);
    // The finally block clears the tenant even when the service throws, so the pooled request
    // thread does not carry this tenant into its next request.
    try {
        return service.getAllDropdowns();
    } finally {
        TenantContext.clear(); // reset the tenant for this thread
    }
}



/**
 * The id comes as a query parameter, and the result is the service's status string.
 */
@DeleteMapping("/delete")
public ApplicationResponse<String> delete(@RequestParam Long id) {
    return service.deleteDropdown(id);
}



    /**
     * Same lookup as getByField, limited to a single school.
     */
    @GetMapping("/by-field")
    public ApplicationResponse<List<DynamicDropdownDTO>> getByFieldAndSchool(
            @RequestParam("moduleName") String moduleName,
            @RequestParam("dropdownName") String dropdownName,
            @RequestParam("schoolId") Long schoolId) {
        return service.getDropdownByFieldAndSchool(moduleName, dropdownName, schoolId);
    }

}
