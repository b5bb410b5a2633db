/*
 * Uses ClassSetUp only for its admin token, to compare dropdowns added in the main database with
 * ones added in the school's. Every dropdown is named religion under a module made unique per
 * test, so lookups by module and name see only this test's rows.
 */
package com.solledex.NambaSchool.dynamicDropdown;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.solledex.NambaSchool.chat.ClassSetUp;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** A school's dropdown lists: add (values appended, duplicates refused), update, by field, delete; findall from the main database. */
class DynamicDropdownTest extends ClassSetUp {

    /**
     * schoolId is sent in the body, 7 for the by-field tests and 0 for the findall check; the
     * helper always sets status true.
     */
    private static Map<String, Object> dropdown(long schoolId, String module, List<String> values) {
        return Map.of("schoolId", schoolId, "moduleName", module, "dropdownName", "religion", "dropdownValues", values, "status", true);
    }

    @Test
    void dropdownIsAddedExtendedUpdatedFoundAndDeleted() {
        String module = "student" + unique();
        // A second add for the same module and name appends values: B is already present, so that
        // add fails, while C is appended under the same id, leaving A, B, C.
        long id = call("POST", "/api/dropdown/add", school().token(), dropdown(7, module, List.of("A", "B"))).ok().data().asLong();
        assertEquals("error", call("POST", "/api/dropdown/add", school().token(), dropdown(7, module, List.of("B"))).body().path("status").asText());
        assertEquals(id, call("POST", "/api/dropdown/add", school().token(), dropdown(7, module, List.of("C"))).ok().data().asLong());
        JsonNode found = call("GET", "/api/dropdown/by-field?moduleName=" + module + "&dropdownName=religion&schoolId=7",
                school().token(), null).ok().data();
        assertEquals("[\"A\",\"B\",\"C\"]", found.path(0).path("dropdownValues").toString());

        // Update replaces the whole list, so A, B, C become X, Y; getByField finds the row without
        // a schoolId.
        call("POST", "/api/dropdown/update", school().token(), dropdown(7, module, List.of("X", "Y"))).ok();
        assertEquals("[\"X\",\"Y\"]", call("GET", "/api/dropdown/getByField?moduleName=" + module + "&dropdownName=religion",
                school().token(), null).ok().data().path(0).path("dropdownValues").toString());

        call("DELETE", "/api/dropdown/delete?id=" + id, school().token(), null).ok();
        // After the delete the lookup returns an empty list rather than an error.
        assertEquals(0, call("GET", "/api/dropdown/by-field?moduleName=" + module + "&dropdownName=religion&schoolId=7",
                school().token(), null).ok().data().size());
    }

    @Test
    void updateWithoutStatusKeepsTheDropdownListed() {
        String module = "staff" + unique();
        call("POST", "/api/dropdown/add", school().token(), dropdown(7, module, List.of("A"))).ok();
        // Leaving status out of the update must not hide the row from by-field.
        call("POST", "/api/dropdown/update", school().token(), Map.of("schoolId", 7, "moduleName", module, "dropdownName", "religion",
                "dropdownValues", List.of("X"))).ok();
        assertEquals("[\"X\"]", call("GET", "/api/dropdown/by-field?moduleName=" + module + "&dropdownName=religion&schoolId=7",
                school().token(), null).ok().data().path(0).path("dropdownValues").toString());
    }

    @Test
    void findAllReadsTheMainDatabaseEvenFromASchool() {
        String mainModule = "global" + unique();
        String schoolModule = "local" + unique();
        // The admin token's add goes to the main database and the school token's add to the
        // school's; findall called with the school token lists the first and not the second.
        call("POST", "/api/dropdown/add", adminToken(), dropdown(0, mainModule, List.of("A"))).ok();
        call("POST", "/api/dropdown/add", school().token(), dropdown(0, schoolModule, List.of("A"))).ok();
        boolean main = false;
        boolean local = false;
        for (JsonNode item : call("GET", "/api/dropdown/findall", school().token(), null).ok().data()) {
            main |= mainModule.equals(item.path("moduleName").asText());
            local |= schoolModule.equals(item.path("moduleName").asText());
        }
        assertTrue(main);
        assertFalse(local);
    }
}
