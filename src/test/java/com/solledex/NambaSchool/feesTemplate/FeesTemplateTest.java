/*
 * Tests fee templates, which attach one more header with its own amount to an existing fee
 * structure. The test builds a structure on one header, adds a second header through the template
 * API and checks that the new row lands in fees_category, linked to that structure. It then
 * updates only the amount, finds, lists and deletes the template; a second delete must report it
 * missing. A save against an unknown structure id is refused.
 */
package com.solledex.NambaSchool.feesTemplate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.solledex.NambaSchool.ExamMarkEntry.ClassSetUpTestBase;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class FeesTemplateTest extends ClassSetUpTestBase {

    /**
     * The name is used as given, so callers add the unique part.
     */
    private long header(String name) {
        return call("POST", "/api/feescategory/save", school().token(), Map.of("categoryName", name)).ok().data().path("id").asLong();
    }

    @Test
    void saveFindUpdateAndDelete() {
        SchoolClass c = newClass(0);
        String token = school().token();
        String name = "Lab " + unique();
        // first backs the fee structure; second is the header that the template adds.
        long first = header(name), second = header(name + " B");
        long feesId = call("POST", "/api/fees/save", token, Map.of("academicId", c.yearId(), "classId", List.of(c.classId()),
                "feesCategories", List.of(Map.of("categoryId", first, "amount", 400)),
                "splitups", List.of(Map.of("dueName", "Term 1", "dueDate", "2026-07-01", "paymentMethod", "amount", "amount", 400)))).ok().data().path("id").asLong();

        JsonNode saved = call("POST", "/api/feestemplate/save", token, Map.of("categoryId", second, "feesInformationId", feesId, "amount", 250)).ok().data();
        long id = saved.path("id").asLong();
        assertEquals(name + " B", saved.path("feesHeaders").path("categoryName").asText());
        // The template's id is a fees_category row id, and that row points back to the structure.
        assertEquals(feesId, ((Number) jdbc.queryForObject("SELECT fees_information_id FROM `" + school().dbName() + "`.fees_category WHERE id = ?",
                Long.class, id)).longValue());

        // Sends only the amount; the read below shows it was stored.
        call("POST", "/api/feestemplate/updatebyid?id=" + id, token, Map.of("amount", 300)).ok();
        assertEquals(300.0, call("GET", "/api/feestemplate/findbyid?id=" + id, token, null).ok().data().path("amount").asDouble());
        assertTrue(call("GET", "/api/feestemplate/findall", token, null).ok().data().findValuesAsText("id").contains(String.valueOf(id)));
        call("DELETE", "/api/feestemplate/deletebyid?id=" + id, token, null).ok();
        // The second delete finds nothing and returns this message.
        assertEquals("FeesCategory Not found", call("DELETE", "/api/feestemplate/deletebyid?id=" + id, token, null).message());
    }

    @Test
    void saveIsRefusedForAnUnknownFeeStructure() {
        // Long.MAX_VALUE is sent as the structure id, and the save must be refused with a message
        // naming FeesInformation.
        Answer refused = call("POST", "/api/feestemplate/save", school().token(), Map.of("categoryId", header("Gym " + unique()),
                "feesInformationId", Long.MAX_VALUE, "amount", 100));
        assertTrue(refused.message().contains("FeesInformation not found"), refused.body().toString());
    }
}
