package com.solledex.NambaSchool.dynamicDropdown;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

public interface DynamicDropdownRepository extends JpaRepository<DynamicDropdown, Long> {

    // Used for getDropdownsByField (only active)
    List<DynamicDropdown> findByDropdownNameAndModuleNameAndStatusTrue(String dropdownName, String moduleName);

    // Used in updateDropdown
    Optional<DynamicDropdown> findByDropdownNameAndModuleNameAndSchoolId(String dropdownName, String moduleName, Long schoolId);

    // Fetches dropdowns for any of the given school ids, e.g. global (0) and school-specific
    List<DynamicDropdown> findByDropdownNameAndModuleNameAndSchoolIdIn(String dropdownName, String moduleName, List<Long> schoolIds);

}
