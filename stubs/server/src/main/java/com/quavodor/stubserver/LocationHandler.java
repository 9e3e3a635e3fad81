/*
 * Answers the location and school routes from the seed's countries, states and cities and from the
 * store's schools, with one handler method per route that register binds on the Router. Country,
 * state and city lists come back as id-to-name JSON objects built by statesOf and citiesOf, and
 * school lists go through schoolJson, which counts the store's users whose school_id matches. The
 * nearby search keeps schools that have a lat and lie within NEARBY_KM by the haversine distance
 * in km, then sorts them nearest first. Every failure is still sent through Reply.ok, with an
 * error body from Json.
 */
package com.quavodor.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Places and schools of the user module (api-surface.md 4.2): countries, states and cities from the
 * seed (E19-E21), the location of the user's pin code (E22), school search by name and nearby
 * (E23, E24), a school added by hand (E25), and the geocoder the app asks for a pin code's position
 * (E27, a Google service: answered here from the seed's city positions by the same path).
 */
final class LocationHandler {

    /**
     * Schools farther than this from the searched point are not "nearby".
     */
    private static final double NEARBY_KM = 50;

    private final Store store;

    LocationHandler(Store store) {
        this.store = store;
    }

    void register(Router router) {
        router.get("/userapi/countries", this::countries);
        router.get("/userapi/states?country_id", this::states);
        router.get("/userapi/cities?state_id", this::citiesOfState);
        router.get("/userapi/cities?country_id", this::citiesOfCountry);
        router.get("/userapi/users/{uid}/location?source_id=8", this::pincodeLocation);
        router.get("/schoolapi/schools?op_code=search_city_schools", this::searchSchools);
        router.get("/schoolapi/schools?op_code=search_nearby_schools", this::nearbySchools);
        router.post("/schoolapi/schools", this::addSchool);
        router.get("/maps/api/geocode/json?address", this::geocode);
    }

    /**
     * E19: bare {"id":"name"} of the active countries.
     */
    private Reply countries(Request r) {
        JsonObject out = new JsonObject();
        for (JsonElement e : store.seed.locations.getAsJsonArray("countries")) {
            JsonObject country = e.getAsJsonObject();
            if (Json.i(country, "is_active") == 1) {
                out.addProperty(String.valueOf(Json.i(country, "id")), Json.s(country, "name"));
            }
        }
        return Reply.ok(out);
    }

    /**
     * E20: {"states":{"id":"name"}} of one country.
     */
    private Reply states(Request r) {
        int countryId = AuthHandler.parseInt(r.query("country_id"));
        if (store.seed.country(countryId) == null) {
            return Reply.ok(Json.errorA(Json.FAILED, "Unknown country"));
        }
        JsonObject states = new JsonObject();
        for (JsonObject state : statesOf(countryId)) {
            states.addProperty(String.valueOf(Json.i(state, "id")), Json.s(state, "name"));
        }
        JsonObject out = new JsonObject();
        out.add("states", states);
        return Reply.ok(out);
    }

    /**
     * E21 by state: {"stateId":{"cityId":"name"}}.
     */
    private Reply citiesOfState(Request r) {
        JsonObject state = store.seed.state(AuthHandler.parseInt(r.query("state_id")));
        if (state == null) {
            return Reply.ok(Json.errorA(Json.FAILED, "Unknown state"));
        }
        JsonObject out = new JsonObject();
        out.add(String.valueOf(Json.i(state, "id")), citiesOf(Json.i(state, "id")));
        return Reply.ok(out);
    }

    /**
     * E21 by country: the cities of each of its states, {"stateId":{"cityId":"name"},…}.
     */
    private Reply citiesOfCountry(Request r) {
        int countryId = AuthHandler.parseInt(r.query("country_id"));
        if (store.seed.country(countryId) == null) {
            return Reply.ok(Json.errorA(Json.FAILED, "Unknown country"));
        }
        JsonObject out = new JsonObject();
        for (JsonObject state : statesOf(countryId)) {
            out.add(String.valueOf(Json.i(state, "id")), citiesOf(Json.i(state, "id")));
        }
        return Reply.ok(out);
    }

    /**
     * E22: the place of the user's pin code as its source 8 entry; no entries while the user has
     * no known pin code.
     */
    private Reply pincodeLocation(Request r) {
        User user = store.sessionUser(r);
        if (user == null) {
            return Reply.ok(Json.sessionExpiredA());
        }
        if (!String.valueOf(user.id).equals(r.pathVar("uid"))) {
            return Reply.ok(Json.errorA(Json.FAILED, "You can only access your own account"));
        }
        JsonArray data = new JsonArray();
        JsonObject city = store.seed.cityOfPincode(user.text("pincode"));
        if (city != null) {
            JsonObject state = store.seed.state(Json.i(city, "state_id"));
            JsonObject country = store.seed.country(Json.i(state, "country_id"));
            JsonObject place = new JsonObject();
            place.addProperty("source_id", "8");
            place.addProperty("pincode", user.text("pincode"));
            place.addProperty("city_id", String.valueOf(Json.i(city, "id")));
            place.addProperty("city_name", Json.s(city, "name"));
            place.addProperty("state_id", String.valueOf(Json.i(state, "id")));
            place.addProperty("state_name", Json.s(state, "name"));
            place.addProperty("country_id", String.valueOf(Json.i(country, "id")));
            place.addProperty("country_name", Json.s(country, "name"));
            data.add(place);
        }
        return Reply.ok(Json.okA(data));
    }

    /**
     * E24: bare array of the country's schools whose name holds the query (any case).
     */
    private Reply searchSchools(Request r) {
        int countryId = AuthHandler.parseInt(r.query("country_id"));
        String query = AuthHandler.trim(r.query("query")).toLowerCase(Locale.ROOT);
        JsonArray out = new JsonArray();
        for (JsonObject school : store.schools()) {
            if (Json.i(school, "country_id") == countryId && Json.s(school, "name").toLowerCase(Locale.ROOT).contains(query)) {
                out.add(schoolJson(school));
            }
        }
        return Reply.ok(out);
    }

    /**
     * E23: {"schools":[…]} within NEARBY_KM of lat/long, nearest first (schools of known position).
     */
    private Reply nearbySchools(Request r) {
        double lat;
        double lng;
        try {
            lat = Double.parseDouble(r.query("lat"));
            lng = Double.parseDouble(r.query("long"));
        } catch (RuntimeException e) {
            return Reply.ok(Json.errorA(Json.FAILED, "lat and long are required"));
        }
        List<JsonObject> near = new ArrayList<>();
        for (JsonObject school : store.schools()) {
            if (school.has("lat") && km(lat, lng, school) <= NEARBY_KM) {
                near.add(school);
            }
        }
        near.sort((a, b) -> Double.compare(km(lat, lng, a), km(lat, lng, b)));
        JsonArray schools = new JsonArray();
        for (JsonObject school : near) {
            schools.add(schoolJson(school));
        }
        JsonObject out = new JsonObject();
        out.add("schools", schools);
        return Reply.ok(out);
    }

    /**
     * E25: form name, address, countryId, stateId (0 where the country has no states in use),
     * cityId; answers {"school_id":"id"}.
     */
    private Reply addSchool(Request r) {
        if (store.sessionUser(r) == null) {
            return Reply.ok(Json.sessionExpiredA());
        }
        String name = AuthHandler.trim(r.form("name"));
        String address = AuthHandler.trim(r.form("address"));
        JsonObject country = store.seed.country(AuthHandler.parseInt(r.form("countryId")));
        JsonObject city = store.seed.city(AuthHandler.parseInt(r.form("cityId")));
        JsonObject state = city == null ? null : store.seed.state(Json.i(city, "state_id"));
        if (name.isEmpty() || address.isEmpty()) {
            return Reply.ok(Json.errorA(Json.FAILED, "Please enter the school's name and address"));
        }
        if (country == null || state == null || Json.i(state, "country_id") != Json.i(country, "id")) {
            return Reply.ok(Json.errorA(Json.FAILED, "Please choose the school's country and city"));
        }
        for (JsonObject school : store.schools()) {
            if (Json.i(school, "city_id") == Json.i(city, "id") && Json.s(school, "name").equalsIgnoreCase(name)) {
                return Reply.ok(Json.errorA(Json.FAILED, "This school is already listed in " + Json.s(city, "name")));
            }
        }
        JsonObject school = store.addSchool(name, address, Json.i(country, "id"), Json.i(state, "id"), Json.i(city, "id"));
        Log.event("School " + Json.i(school, "id") + " added: " + name);
        JsonObject out = new JsonObject();
        out.addProperty("school_id", String.valueOf(Json.i(school, "id")));
        return Reply.ok(out);
    }

    /**
     * E27 (the geocoder's shape): the position of the city with this pin code or name.
     */
    private Reply geocode(Request r) {
        // Unlike Google's Geocoding API, which needs an API key and can return several matches,
        // this stub reads only the address parameter. It finds a city by pin code, or else by a
        // case-insensitive name match, where the last matching city wins.
        String address = AuthHandler.trim(r.query("address"));
        JsonObject city = store.seed.cityOfPincode(address);
        if (city == null) {
            for (JsonElement e : store.seed.locations.getAsJsonArray("cities")) {
                if (Json.s(e.getAsJsonObject(), "name").equalsIgnoreCase(address)) {
                    city = e.getAsJsonObject();
                }
            }
        }
        // Google's results also carry address_components, place_id, types and a viewport, and its
        // status can take further values. Here there is at most one result, holding only
        // formatted_address (the city's bare name) and geometry.location, and status is only OK or
        // ZERO_RESULTS.
        JsonObject out = new JsonObject();
        JsonArray results = new JsonArray();
        if (city != null) {
            JsonObject location = new JsonObject();
            location.add("lat", city.get("lat"));
            location.add("lng", city.get("lng"));
            JsonObject geometry = new JsonObject();
            geometry.add("location", location);
            JsonObject result = new JsonObject();
            result.addProperty("formatted_address", Json.s(city, "name"));
            result.add("geometry", geometry);
            results.add(result);
        }
        out.add("results", results);
        out.addProperty("status", city != null ? "OK" : "ZERO_RESULTS");
        return Reply.ok(out);
    }

    private List<JsonObject> statesOf(int countryId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : store.seed.locations.getAsJsonArray("states")) {
            if (Json.i(e.getAsJsonObject(), "country_id") == countryId) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    private JsonObject citiesOf(int stateId) {
        JsonObject out = new JsonObject();
        for (JsonElement e : store.seed.locations.getAsJsonArray("cities")) {
            JsonObject city = e.getAsJsonObject();
            if (Json.i(city, "state_id") == stateId) {
                out.addProperty(String.valueOf(Json.i(city, "id")), Json.s(city, "name"));
            }
        }
        return out;
    }

    /**
     * A school as the app's UserSchool reads it, with the number of users who chose it.
     */
    private JsonObject schoolJson(JsonObject school) {
        int id = Json.i(school, "id");
        int users = 0;
        for (User user : store.users()) {
            if (user.number("school_id") == id) {
                users++;
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("id", String.valueOf(id));
        out.addProperty("name", Json.s(school, "name"));
        out.addProperty("address", Json.s(school, "address"));
        out.addProperty("image", Json.s(school, "image"));
        out.addProperty("state_id", String.valueOf(Json.i(school, "state_id")));
        out.addProperty("city_id", String.valueOf(Json.i(school, "city_id")));
        out.addProperty("users_count", users);
        return out;
    }

    /**
     * Great-circle distance in km from (lat, lng) to the school's position.
     */
    private static double km(double lat, double lng, JsonObject school) {
        double lat1 = Math.toRadians(lat);
        double lat2 = Math.toRadians(school.get("lat").getAsDouble());
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(school.get("lng").getAsDouble() - lng);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
