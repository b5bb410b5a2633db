package com.solledex.NambaSchool.audit.serializer;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.springframework.stereotype.Component;

/**
 * Turns audit payloads into JSON, replacing the values of sensitive keys with "[REDACTED]" at any
 * depth.
 */
@Component
public class AuditObjectSerializer {

    private final ObjectMapper objectMapper;

    // List of keys that should be masked/redacted to prevent leaking
    // sensitive/passwords
    private static final Set<String> SENSITIVE_KEYS = Set.of(
            "password",
            "encodedpassword",
            "rawpassword",
            "token",
            "authorization",
            "refreshtoken",
            "fcmtoken",
            "otp",
            "apikey",
            "secret",
            "dbpassword",
            "credentials",
            "privatekey",
            "jwt");

    public AuditObjectSerializer() {
        this.objectMapper = new ObjectMapper();
        // Optional configuration to handle un-serializable entities gracefully
        this.objectMapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
        // Beans with no properties become {} and a direct self-reference becomes null, so neither
        // fails the whole call.
        this.objectMapper.configure(SerializationFeature.WRITE_SELF_REFERENCES_AS_NULL, true);
    }

    /**
     * Serializes an object into a safe, sanitized JSON string.
     * Recursively redacts and masks known sensitive keys.
     *
     * @param object the object to serialize
     * @return a sanitized JSON string
     */
    public String serialize(Object object) {
        // A null object stays null rather than becoming the text "null".
        if (object == null) {
            return null;
        }

        // Going through a tree lets masking reach every nested key before anything is written. Any
        // failure yields a serialization_error object, never an exception.
        try {
            JsonNode jsonNode = objectMapper.valueToTree(object);
            maskSensitiveFields(jsonNode);
            return objectMapper.writeValueAsString(jsonNode);
        } catch (Exception e) {
            // Fallback in case of complex structure errors, return a safe string
            return "{\"serialization_error\": \"" + e.getMessage() + "\"}";
        }
    }

    /**
     * Recursively checks JsonNode and replaces sensitive field values with
     * [REDACTED]
     */
    private void maskSensitiveFields(JsonNode node) {
        if (node.isObject()) {
            ObjectNode objectNode = (ObjectNode) node;
            Iterator<Map.Entry<String, JsonNode>> fields = objectNode.fields();

            while (fields.hasNext()) {
                Map.Entry<String, JsonNode> field = fields.next();
                // Lower-casing lets keys like "Password" or "apiKey" match the lower-case list.
                String key = field.getKey().toLowerCase();

                if (isSensitiveKey(key)) {
                    // Replacing the value of an existing key adds or removes no entries, so the
                    // iterator stays valid. The whole subtree under the key is replaced, not
                    // walked.
                    objectNode.put(field.getKey(), "[REDACTED]");
                } else {
                    maskSensitiveFields(field.getValue());
                }
            }
        } else if (node.isArray()) {
            ArrayNode arrayNode = (ArrayNode) node;
            for (int i = 0; i < arrayNode.size(); i++) {
                maskSensitiveFields(arrayNode.get(i));
            }
        }
    }

    private boolean isSensitiveKey(String key) {
        for (String sensitive : SENSITIVE_KEYS) {
            // Substring match, so "userPasswordHash" and "accessToken" are redacted too.
            if (key.contains(sensitive)) {
                return true;
            }
        }
        return false;
    }
}
