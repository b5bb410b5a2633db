/*
 * compare turns both objects into JSON trees, then either compares them whole or walks the union
 * of their top-level property names. A nested object counts as one property and is compared as a
 * whole.
 */
package com.solledex.NambaSchool.audit.diff;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.node.NullNode;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

/**
 * Field-level difference of two objects, compared by their JSON properties.
 */
@Service
@Slf4j
public class AuditDiffService {

	/**
	 * Registers modules found on the classpath, and writes property-less objects as {} and a
	 * direct self reference as null instead of throwing.
	 */
	private final ObjectMapper objectMapper = new ObjectMapper()
			.findAndRegisterModules()
			.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false)
			.configure(SerializationFeature.WRITE_SELF_REFERENCES_AS_NULL, true);

	/**
	 * One entry per changed property, holding "oldValue" and "newValue"; empty when nothing
	 * changed. Objects that cannot be turned into JSON are compared as a whole under the key
	 * "value". Never throws.
	 */
	public Map<String, Map<String, Object>> compare(Object oldValue, Object newValue) {
		Map<String, Map<String, Object>> diff = new LinkedHashMap<>();
		try {
			JsonNode oldNode = oldValue != null ? objectMapper.valueToTree(oldValue) : NullNode.getInstance();
			JsonNode newNode = newValue != null ? objectMapper.valueToTree(newValue) : NullNode.getInstance();
			// Null, arrays and scalars are compared whole; compare(null, x) puts x's properties
			// under "value" as newValue.
			if (!oldNode.isObject() || !newNode.isObject()) {
				if (!oldNode.equals(newNode)) {
					diff.put("value", change(toValue(oldNode), toValue(newNode)));
				}
				return diff;
			}
			// Old names come first, then names only the new object has, so the output keeps that
			// order.
			Set<String> fields = new LinkedHashSet<>();
			oldNode.fieldNames().forEachRemaining(fields::add);
			for (Iterator<String> names = newNode.fieldNames(); names.hasNext();) {
				fields.add(names.next());
			}
			for (String field : fields) {
				JsonNode before = oldNode.path(field);
				JsonNode after = newNode.path(field);
				// A property missing on one side equals an explicit null, so {} against {"a":null}
				// gives no entry.
				if (!toValueNode(before).equals(toValueNode(after))) {
					// Example: {"name":"A","age":5} against {"name":"B"} yields name A to B and
					// age 5 to null.
					diff.put(field, change(toValue(before), toValue(after)));
				}
			}
		} catch (Exception | StackOverflowError e) {
			// Also catches StackOverflowError from deep reference cycles; partial results are
			// dropped, and the objects are compared by equals and by their toString text.
			log.warn("Audit diff by properties failed, comparing whole objects: {}", e.toString());
			diff.clear();
			if (!Objects.equals(oldValue, newValue)) {
				diff.put("value", change(String.valueOf(oldValue), String.valueOf(newValue)));
			}
		}
		return diff;
	}

	private static JsonNode toValueNode(JsonNode node) {
		return node.isMissingNode() ? NullNode.getInstance() : node;
	}

	private Object toValue(JsonNode node) {
		return node.isMissingNode() || node.isNull() ? null : objectMapper.convertValue(node, Object.class);
	}

	private static Map<String, Object> change(Object before, Object after) {
		Map<String, Object> change = new LinkedHashMap<>();
		change.put("oldValue", before);
		change.put("newValue", after);
		return change;
	}
}
