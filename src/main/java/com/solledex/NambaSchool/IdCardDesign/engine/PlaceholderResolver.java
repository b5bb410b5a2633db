/*
 * Fills {{key}} and {{key | filter}} expressions in card text from a flat map of student values.
 * buildPlaceholderRegistry turns a student record and its school profile into that map, using
 * empty strings for missing fields. resolveExpressions replaces each expression with its looked-up
 * value, optionally upper- or lower-cased.
 */
package com.solledex.NambaSchool.IdCardDesign.engine;

import com.solledex.NambaSchool.studentRegister.StudentIDDto;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.stereotype.Component;

@Component
public class PlaceholderResolver {

    /**
     * Group 1 takes everything up to the first closing brace, so keys cannot contain "}" and
     * spaces before the closing braces stay in the group until trimmed.
     */
    private static final Pattern EXPRESSION_PATTERN = Pattern.compile("\\{\\{\\s*([^}]+)\\s*\\}\\}");

    /**
     * Builds registry of key-value pairs associated with the student profile.
     */
    public Map<String, String> buildPlaceholderRegistry(StudentIDDto student) {
        Map<String, String> map = new HashMap<>();
        // A null student yields an empty map, so every placeholder then resolves to an empty
        // string.
        if (student == null) return map;

        String firstName = student.getFirstName() != null ? student.getFirstName() : "";
        String lastName = student.getLastName() != null ? student.getLastName() : "";
        // trim drops the joining space when one name is missing, e.g. "Asha" and a null last name
        // give "Asha".
        String fullName = (firstName + " " + lastName).trim();

        String schoolName = "";
        String schoolAddress = "";
        if (student.getSchoolProfileDtos() != null) {
            schoolName = student.getSchoolProfileDtos().getSchoolName() != null ? 
                    student.getSchoolProfileDtos().getSchoolName() : "";
            schoolAddress = student.getSchoolProfileDtos().getSchoolAddress() != null ? 
                    student.getSchoolProfileDtos().getSchoolAddress() : "";
        }

        map.put("studentName", fullName);
        map.put("firstName", firstName);
        map.put("lastName", lastName);
        map.put("admissionNo", student.getAdmissionNumber() != null ? student.getAdmissionNumber() : "");
        // rollNumber and section are always present but empty, so their placeholders print
        // nothing.
        map.put("rollNumber", "");
        map.put("class", student.getClassName() != null ? student.getClassName() : "");
        map.put("section", "");
        map.put("bloodGroup", student.getBloodGroup() != null ? student.getBloodGroup() : "");
        map.put("dob", student.getDateOfBirth() != null ? student.getDateOfBirth() : "");
        map.put("gender", student.getGender() != null ? student.getGender() : "");
        map.put("fatherName", student.getFatherName() != null ? student.getFatherName() : "");
        map.put("motherName", student.getMotherName() != null ? student.getMotherName() : "");
        map.put("mobile", student.getMobile() != null ? String.valueOf(student.getMobile()) : "");
        map.put("academicYear", student.getAcademicYear() != null ? student.getAcademicYear() : "");
        map.put("schoolName", schoolName);
        map.put("schoolAddress", schoolAddress);
        // today is day-month-year with two-digit day and month; both date keys use the server's
        // default time zone.
        map.put("today", LocalDate.now().format(DateTimeFormatter.ofPattern("dd-MM-yyyy")));
        map.put("currentYear", String.valueOf(LocalDate.now().getYear()));

        return map;
    }

    /**
     * Resolves dynamic placeholder expressions inside a given string template.
     */
    public String resolveExpressions(String input, Map<String, String> values) {
        // Without "{{" no expression can match, so the text returns unchanged, null included.
        if (input == null || !input.contains("{{")) {
            return input;
        }

        Matcher matcher = EXPRESSION_PATTERN.matcher(input);
        StringBuffer sb = new StringBuffer();

        while (matcher.find()) {
            String expr = matcher.group(1).trim();
            String resolvedValue = evaluateSingleExpression(expr, values);
            // quoteReplacement keeps "$" and "\" in values literal instead of reading them as
            // group references.
            matcher.appendReplacement(sb, Matcher.quoteReplacement(resolvedValue));
        }
        matcher.appendTail(sb);

        return sb.toString();
    }

    private String evaluateSingleExpression(String expr, Map<String, String> values) {
        // "studentName | uppercase" splits into key "studentName" and filter "uppercase"; only the
        // first filter is read, and an unknown one leaves the value as is.
        String[] parts = expr.split("\\|");
        String key = parts[0].trim();
        
        // Unknown keys resolve to an empty string; the values map must not be null.
        String val = values.getOrDefault(key, "");

        if (parts.length > 1) {
            String filter = parts[1].trim().toLowerCase();
            if ("uppercase".equals(filter)) {
                val = val.toUpperCase();
            } else if ("lowercase".equals(filter)) {
                val = val.toLowerCase();
            }
        }

        return val;
    }
}
