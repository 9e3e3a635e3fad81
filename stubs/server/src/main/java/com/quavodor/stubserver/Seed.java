package com.quavodor.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The made-up catalogue read from stubs/server/seed at start: config, boards, grades, courses,
 * subjects, textbooks, chapters, videos, locations, schools, exam types and tests with their
 * questions. Read-only; lookups by id.
 */
final class Seed {

    final JsonObject config;
    final JsonArray boards;
    final JsonArray grades;
    final JsonArray courses;
    final JsonArray subjects;
    final JsonArray textbooks;
    final JsonArray chapters;
    final JsonArray videos;
    final JsonObject locations;
    final JsonArray schools;
    final JsonArray examTypes;
    final JsonArray tests;

    private Seed(File dir) throws IOException {
        config = read(dir, "config.json").getAsJsonObject();
        boards = read(dir, "boards.json").getAsJsonArray();
        grades = read(dir, "grades.json").getAsJsonArray();
        courses = read(dir, "courses.json").getAsJsonArray();
        subjects = read(dir, "subjects.json").getAsJsonArray();
        textbooks = read(dir, "textbooks.json").getAsJsonArray();
        chapters = read(dir, "chapters.json").getAsJsonArray();
        videos = read(dir, "videos.json").getAsJsonArray();
        locations = read(dir, "locations.json").getAsJsonObject();
        schools = read(dir, "schools.json").getAsJsonArray();
        JsonObject testSeed = read(dir, "tests.json").getAsJsonObject();
        examTypes = testSeed.getAsJsonArray("examTypes");
        tests = testSeed.getAsJsonArray("tests");
    }

    static Seed load(File dir) throws IOException {
        return new Seed(dir);
    }

    private static JsonElement read(File dir, String name) throws IOException {
        try (Reader reader = new InputStreamReader(Files.newInputStream(new File(dir, name).toPath()), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader);
        }
    }

    String configString(String key) {
        return Json.s(config, key);
    }

    int configInt(String key) {
        return Json.i(config, key);
    }

    JsonObject board(int id) {
        return byId(boards, "id", id);
    }

    JsonObject grade(int id) {
        return byId(grades, "id", id);
    }

    JsonObject subject(int id) {
        return byId(subjects, "id", id);
    }

    JsonObject textbook(int id) {
        return byId(textbooks, "textbook_id", id);
    }

    JsonObject chapter(int id) {
        return byId(chapters, "id", id);
    }

    JsonObject country(int id) {
        return byId(locations.getAsJsonArray("countries"), "id", id);
    }

    JsonObject state(int id) {
        return byId(locations.getAsJsonArray("states"), "id", id);
    }

    JsonObject city(int id) {
        return byId(locations.getAsJsonArray("cities"), "id", id);
    }

    JsonObject school(int id) {
        return byId(schools, "id", id);
    }

    JsonObject test(int testStcMapId) {
        return byId(tests, "testStcMapId", testStcMapId);
    }

    List<JsonObject> chaptersOfTextbook(int textbookId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : chapters) {
            if (Json.i(e.getAsJsonObject(), "textbookId") == textbookId) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    /**
     * The city whose pin codes include this one, or null.
     */
    JsonObject cityOfPincode(String pincode) {
        for (JsonElement e : locations.getAsJsonArray("cities")) {
            for (JsonElement pin : e.getAsJsonObject().getAsJsonArray("pincodes")) {
                if (pin.getAsString().equals(pincode)) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private static JsonObject byId(JsonArray array, String key, int id) {
        for (JsonElement e : array) {
            if (Json.i(e.getAsJsonObject(), key) == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }
}
