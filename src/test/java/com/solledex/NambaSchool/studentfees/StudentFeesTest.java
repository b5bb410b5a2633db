/*
 * Tests fee assignment and payment for a class built by the inherited set-up. Each test first
 * creates a fee structure for the class's year under a new fee category. It then drives the
 * student-payment endpoints: assigning fees to a whole class, paying part of them, and reading
 * pending totals and history. It also checks the refusals for a payment above the pending amount,
 * a zero payment and a second assignment. The pending look-up passes the year id in its acaId
 * parameter.
 */
package com.solledex.NambaSchool.studentfees;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.solledex.NambaSchool.ExamMarkEntry.ClassSetUpTestBase;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class StudentFeesTest extends ClassSetUpTestBase {

    /**
     * Creates a fee category with a unique name. It then creates a fee structure for the class's
     * year that charges that category the given amount, due as a single Term 1 instalment paid by
     * amount, and returns the structure id.
     */
    private long structure(SchoolClass c, double amount) {
        long headerId = call("POST", "/api/feescategory/save", school().token(), Map.of("categoryName", "Fee " + unique())).ok().data().path("id").asLong();
        return call("POST", "/api/fees/save", school().token(), Map.of("academicId", c.yearId(), "classId", List.of(c.classId()),
                "feesCategories", List.of(Map.of("categoryId", headerId, "amount", amount)),
                "splitups", List.of(Map.of("dueName", "Term 1", "dueDate", "2026-07-01", "paymentMethod", "amount", "amount", amount))))
                .ok().data().path("id").asLong();
    }

    /**
     * Registers a student tied to the class only through its standard field, with a unique name,
     * e-mail and mobile, and returns its id. The tests call it after the fee structure already
     * exists.
     */
    private long newStudent(SchoolClass c) {
        String s = unique();
        return call("POST", "/api/student/save", school().token(), Map.of("firstName", "Late" + s, "lastName", "L" + s,
                "email", "parent" + s + "@school.test", "fatherName", "Father" + s, "mobile", Long.parseLong(mobile()),
                "standard", c.classId())).ok().data().path("id").asLong();
    }

    /**
     * Reads the student's pending fees. The class's year id is sent as acaId.
     */
    private JsonNode pending(long student, SchoolClass c) {
        return call("GET", "/api/student-payment/pending?studentId=" + student + "&acaId=" + c.yearId(), school().token(), null).ok().data();
    }

    @Test
    void assignByClassPayPendingAndHistory() {
        SchoolClass c = newClass(1);
        String token = school().token();
        structure(c, 1000);
        long late = newStudent(c);
        // Assigning fees by class must report exactly one student, and the whole message text is
        // compared.
        assertEquals("Fees assigned to 1 students successfully", call("POST", "/api/student-payment/assign-student-payment-by-class?classId="
                + c.classId() + "&academicId=" + c.yearId(), token, null).ok().message());

        JsonNode paid = call("POST", "/api/student-payment/pay", token, Map.of("studentId", late, "acaId", c.yearId(),
                "amount", 400, "method", "CASH", "remarks", "first")).ok().data();
        assertEquals(400.0, paid.path("paidAmount").asDouble());
        JsonNode due = pending(late, c);
        // Worked numbers: the 1000 structure minus the 400 paid leaves 600 pending. The three
        // values are checked in the order total, paid, pending.
        assertEquals(List.of(1000.0, 400.0, 600.0), List.of(due.path("totalAmount").asDouble(), due.path("paidAmount").asDouble(),
                due.path("pendingAmount").asDouble()));
        String stored = jdbc.queryForObject("SELECT pending_amount FROM `" + school().dbName() + "`.student_fees WHERE student_id = ?", String.class, late);
        // The raw pending_amount column must not read 600.0 as plain text, because the balance is
        // expected to be stored converted.
        assertNotEquals("600.0", stored, "balances are stored through the crypto converter");
        JsonNode history = call("GET", "/api/student-payment/history?studentId=" + late, token, null).ok().data();
        assertEquals(1, history.size());
        assertEquals("CASH", history.path(0).path("paymentMethod").asText());
    }

    @Test
    void paymentsOutsideThePendingAmountAndASecondAssignmentAreRefused() {
        SchoolClass c = newClass(1);
        String token = school().token();
        long feesId = structure(c, 500);
        // Takes the first student of the first academic class assignment made by the set-up.
        long student = c.students().get(c.acaIds().get(0)).get(0);

        // With 500 due, 500.01 is one hundredth above the pending amount and 0 is not above zero.
        // Each case is refused, and the test checks the exact message.
        assertEquals("Amount exceeds pending amount", call("POST", "/api/student-payment/pay", token, Map.of("studentId", student,
                "acaId", c.yearId(), "amount", 500.01, "method", "CASH")).message());
        assertEquals("Amount must be greater than 0", call("POST", "/api/student-payment/pay", token, Map.of("studentId", student,
                "acaId", c.yearId(), "amount", 0, "method", "CASH")).message());
        // The structure id is passed as feesInfoId to assign fees a second time in the same year,
        // and that is refused.
        assertEquals("Fees already assigned for this academic year", call("POST", "/api/student-payment/assign", token,
                Map.of("studentId", student, "feesInfoId", feesId)).message());
    }

    @Test
    void pendingAddsUpTwoStructuresOfTheYear() {
        SchoolClass c = newClass(0);
        structure(c, 1000);
        structure(c, 250);
        long student = newStudent(c);
        // Two structures in one year add up to 1000 + 250 = 1250 pending before any class
        // assignment.
        assertEquals(1250.0, pending(student, c).path("pendingAmount").asDouble());

        call("POST", "/api/student-payment/assign-student-payment-by-class?classId=" + c.classId() + "&academicId=" + c.yearId(),
                school().token(), null).ok();
        // After assigning by class the total must still be 1250, so neither structure is counted
        // twice.
        assertEquals(1250.0, pending(student, c).path("totalAmount").asDouble());
    }
}
