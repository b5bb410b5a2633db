package com.solledex.NambaSchool.transportRegister;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.solledex.NambaSchool.SchoolTestBase;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** The transport register (table `trasport`): save, list, find, update, delete. */
class TransportTest extends SchoolTestBase {

    private JsonNode data(String method, String path, Object body) {
        Answer answer = call(method, path, school().token(), body);
        assertEquals(200, answer.status(), answer.body()::toString);
        return answer.data();
    }

    @Test
    void vehicleIsSavedListedFoundUpdatedAndDeleted() {
        String number = "KA01" + unique();
        Map<String, Object> vehicle = new HashMap<>(Map.of("vehicleNumber", number, "vehicleType", "Bus", "driverName", "Ravi",
                "driverMobile", 9876543210L, "busRoute", "R1", "gpstracking", "ON", "pickupLocation", "Gate"));
        long id = data("POST", "/api/transport/save", vehicle).path("id").asLong();
        assertEquals(number, jdbc.queryForObject("SELECT vehicle_number FROM `" + school().dbName() + "`.trasport WHERE id = ?",
                String.class, id));

        boolean listed = false;
        for (JsonNode item : data("GET", "/api/transport/findall", null)) {
            listed |= item.path("id").asLong() == id;
        }
        assertTrue(listed);
        assertEquals("ON", data("GET", "/api/transport/findbyid?id=" + id, null).path("gpstracking").asText());

        vehicle.put("driverName", "Mani");
        assertEquals("Mani", data("POST", "/api/transport/update?id=" + id, vehicle).path("driverName").asText());
        assertEquals("Mani", data("GET", "/api/transport/findbyid?id=" + id, null).path("driverName").asText());

        data("DELETE", "/api/transport/delete?id=" + id, null);
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM `" + school().dbName() + "`.trasport WHERE id = ?", Integer.class, id));
    }

    @Test
    void unknownVehicleIsReported() {
        Answer answer = call("GET", "/api/transport/findbyid?id=987654321", school().token(), null);
        assertEquals("Error", answer.body().path("status").asText());
        assertEquals("transport not found", answer.message());
    }
}
