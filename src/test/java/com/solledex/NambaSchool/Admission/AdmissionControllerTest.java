/*
 * Integration tests for admissions in a school's own database, using StudentTestSupport helpers
 * that create a class, a unique suffix, a fresh mobile number and the school's token. They cover
 * single saves with a duplicate admission-number check, reads by id, list and class, full and
 * partial updates, and delete. Bulk upload is tested for counts, for updating by admission number
 * and for the all-or-nothing result when one row is bad.
 */
package com.solledex.NambaSchool.Admission;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.solledex.NambaSchool.studentRegister.StudentTestSupport;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.StreamSupport;

import org.junit.jupiter.api.Test;

/** Admissions: save, reads, update, delete and bulk upload in the school's database. */
class AdmissionControllerTest extends StudentTestSupport {

    /**
     * Builds the request body; a HashMap is used so tests can remove keys such as email and pass a
     * null standard.
     */
    private Map<String, Object> admission(String firstName, String admissionNumber, Long standard) {
        Map<String, Object> row = new HashMap<>();
        row.put("firstName", firstName);
        row.put("lastName", "Nair");
        row.put("email", firstName.toLowerCase() + "@home.test");
        row.put("mobile", Long.parseLong(mobile()));
        row.put("admissionNumber", admissionNumber);
        row.put("standard", standard);
        row.put("fatherName", "Father of " + firstName);
        row.put("addresses", List.of(Map.of("title", "Home", "address", "2 Lake Rd", "city", "Madurai")));
        return row;
    }

    /**
     * Collects the id of each element of a JSON array, in order.
     */
    private static List<Long> ids(JsonNode list) {
        return StreamSupport.stream(list.spliterator(), false).map(n -> n.path("id").asLong()).toList();
    }

    @Test
    void admissionsAreSavedReadUpdatedAndDeleted() {
        String u = unique();
        // Creates a class in the current year; its id is sent as the admission's standard.
        long standard = classInYear("Adm " + u).classId();
        String token = school().token();
        Map<String, Object> row = admission("Asha" + u, "AD" + u, standard);
        long id = call("POST", "/api/admission/save", token, row).ok().data().path("id").asLong();
        // Reuses the admission number with a different name, so the refusal must come from the
        // number.
        Answer twice = call("POST", "/api/admission/save", token, admission("Other" + u, "AD" + u, standard));
        assertEquals("error", twice.body().path("status").asText());
        assertTrue(twice.message().contains("already registered"), twice.message());

        assertTrue(ids(call("GET", "/api/admission/findall", token, null).ok().data()).contains(id));
        JsonNode one = call("GET", "/api/admission/findbyid?id=" + id, token, null).ok().data();
        assertEquals("Asha" + u, one.path("firstName").asText());
        assertEquals("Madurai", one.path("addresses").path(0).path("city").asText());
        // The admission must also appear when its class is queried.
        assertTrue(ids(call("GET", "/api/admission/findbyclassid?id=" + standard, token, null).ok().data()).contains(id));

        row.put("firstName", "Asha Devi" + u);
        call("POST", "/api/admission/update?id=" + id, token, row).ok();
        assertEquals("Asha Devi" + u, call("GET", "/api/admission/findbyid?id=" + id, token, null).ok().data().path("firstName").asText());

        call("DELETE", "/api/admission/delete?id=" + id, token, null).ok();
        // After deletion the lookup reports an error status instead of data.
        assertEquals("error", call("GET", "/api/admission/findbyid?id=" + id, token, null).body().path("status").asText());
    }

    @Test
    void admissionsWithoutEmailAreSavedAndAPartialUpdateKeepsTheAddresses() {
        String u = unique();
        long standard = classInYear("AdmNoMail " + u).classId();
        long id = 0;
        // Three saves with no email all succeed, so a missing email never counts as a duplicate;
        // id keeps the last one saved.
        for (int i = 0; i < 3; i++) {
            Map<String, Object> row = admission("Nomail" + i + u, "AN" + i + u, standard);
            row.remove("email");
            id = call("POST", "/api/admission/save", school().token(), row).ok().data().path("id").asLong();
        }
        // The body sends only fatherName, so every other field is absent from the request.
        call("POST", "/api/admission/update?id=" + id, school().token(), Map.of("fatherName", "Mani")).ok();
        JsonNode one = call("GET", "/api/admission/findbyid?id=" + id, school().token(), null).ok().data();
        assertEquals("Mani", one.path("fatherName").asText());
        // The address from the original save survives the partial update.
        assertEquals("Madurai", one.path("addresses").path(0).path("city").asText());
    }

    @Test
    void bulkUploadCreatesOrUpdatesAdmissionsAndABadRowSavesNothing() {
        String u = unique();
        String token = school().token();
        long standard = classInYear("AdmBulk " + u).classId();
        // The bulk response data is the number of rows saved, 2 here.
        assertEquals(2, call("POST", "/api/admission/bulk-upload", token, Map.of("admissions", List.of(
                admission("Bala" + u, "AB1" + u, standard), admission("Chitra" + u, "AB2" + u, standard)))).ok().data().asInt());
        // AB1 already exists, so this row changes its first name instead of adding a second row.
        call("POST", "/api/admission/bulk-upload", token, Map.of("admissions", List.of(admission("Balan" + u, "AB1" + u, standard)))).ok();
        // A single-element list shows there is still exactly one AB1 row, now carrying the new
        // name.
        assertEquals(List.of("Balan" + u), jdbc.queryForList("SELECT first_name FROM `" + school().dbName()
                + "`.admission WHERE admission_number = ?", String.class, "AB1" + u));

        // The second row has a null standard, which fails the whole batch.
        Answer bad = call("POST", "/api/admission/bulk-upload", token, Map.of("admissions", List.of(
                admission("Devi" + u, "AB3" + u, standard), admission("Ezhil" + u, "AB4" + u, null))));
        assertEquals("error", bad.body().path("status").asText());
        // rowNumber counts from 1, so the second row in the batch is reported as 2.
        assertEquals(2, bad.data().path(0).path("rowNumber").asInt());
        assertEquals("standard", bad.data().path(0).path("field").asText());
        // The valid first row AB3 was not saved either, so nothing in a failing batch is kept.
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM `" + school().dbName() + "`.admission WHERE admission_number = ?",
                Integer.class, "AB3" + u));
    }

    @Test
    void aBadRowLeavesAnAdmissionMatchedEarlierInTheBatchUnchanged() {
        // The batch first matches an existing admission, then hits a bad row.
        String u = unique();
        long standard = classInYear("AdmKeep " + u).classId();
        call("POST", "/api/admission/save", school().token(), admission("Gita" + u, "AK" + u, standard)).ok();
        Answer bad = call("POST", "/api/admission/bulk-upload", school().token(), Map.of("admissions", List.of(
                admission("Gayathri" + u, "AK" + u, standard), admission("Hari" + u, "AK2" + u, null))));
        assertEquals("error", bad.body().path("status").asText());
        // The earlier match keeps its original first name, so updates made before the failure are
        // undone too.
        assertEquals("Gita" + u, jdbc.queryForObject("SELECT first_name FROM `" + school().dbName()
                + "`.admission WHERE admission_number = ?", String.class, "AK" + u));
    }
}
