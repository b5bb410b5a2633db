/*
 * Runs fee categories through save, list, rename, find and delete over the API, then checks the
 * name rules. Each name carries a unique part, so categories left by other tests can't clash. A
 * name already taken is refused both on save and when renaming another category. Re-saving a
 * category under its own name is accepted.
 */
package com.solledex.NambaSchool.feesCategory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solledex.NambaSchool.SchoolTestBase;

import java.util.Map;

import org.junit.jupiter.api.Test;

class CategoryTest extends SchoolTestBase {

    @Test
    void saveFindUpdateAndDelete() {
        String token = school().token();
        String name = "Tuition " + unique();
        // The new id comes from data.id of the save response.
        long id = call("POST", "/api/feescategory/save", token, Map.of("categoryName", name)).ok().data().path("id").asLong();
        assertTrue(call("GET", "/api/feescategory/findall", token, null).ok().data().findValuesAsText("categoryName").contains(name));

        call("POST", "/api/feescategory/updatebyid?id=" + id, token, Map.of("categoryName", name + " fee")).ok();
        assertEquals(name + " fee", call("GET", "/api/feescategory/findbyid?id=" + id, token, null).ok().data().path("categoryName").asText());
        call("DELETE", "/api/feescategory/deletebyid?id=" + id, token, null).ok();
        // After deletion, no listed category may still carry the renamed name.
        assertTrue(call("GET", "/api/feescategory/findall", token, null).data().findValuesAsText("categoryName").stream().noneMatch((name + " fee")::equals));
    }

    @Test
    void duplicateNamesAreRefused() {
        String token = school().token();
        String name = "Bus " + unique();
        long id = call("POST", "/api/feescategory/save", token, Map.of("categoryName", name)).ok().data().path("id").asLong();
        long other = call("POST", "/api/feescategory/save", token, Map.of("categoryName", name + " 2")).ok().data().path("id").asLong();

        // Refusals show up as status error in the response body.
        assertEquals("error", call("POST", "/api/feescategory/save", token, Map.of("categoryName", name)).body().path("status").asText());
        assertEquals("error", call("POST", "/api/feescategory/updatebyid?id=" + other, token, Map.of("categoryName", name)).body().path("status").asText());
        // Passes because the taken name belongs to this same category.
        call("POST", "/api/feescategory/updatebyid?id=" + id, token, Map.of("categoryName", name)).ok();
    }
}
