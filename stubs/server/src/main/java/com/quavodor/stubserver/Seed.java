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
 * subjects, textbooks, chapters, videos, locations, schools and products; for study content also the
 * chapters' slos (topics), revision notes, questions (a test's questions name its testStcMapId),
 * tests, video feedback categories and exam types; the experts of doubts on chat and the reasons
 * offered when rating them; live classes. Read-only; lookups by id.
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
    final JsonObject liveClasses;
    final JsonObject locations;
    final JsonArray schools;
    final JsonArray products;
    final JsonArray slos;
    final JsonArray notes;
    final JsonArray questions;
    final JsonArray tests;
    final JsonArray videoCategories;
    final JsonArray examTypes;
    final JsonArray experts;
    final JsonObject ratingOptions;

    private Seed(File dir) throws IOException {
        config = read(dir, "config.json").getAsJsonObject();
        boards = read(dir, "boards.json").getAsJsonArray();
        grades = read(dir, "grades.json").getAsJsonArray();
        courses = read(dir, "courses.json").getAsJsonArray();
        subjects = read(dir, "subjects.json").getAsJsonArray();
        textbooks = read(dir, "textbooks.json").getAsJsonArray();
        chapters = read(dir, "chapters.json").getAsJsonArray();
        videos = read(dir, "videos.json").getAsJsonArray();
        liveClasses = read(dir, "live_classes.json").getAsJsonObject();
        locations = read(dir, "locations.json").getAsJsonObject();
        schools = read(dir, "schools.json").getAsJsonArray();
        products = read(dir, "products.json").getAsJsonArray();
        slos = read(dir, "slos.json").getAsJsonArray();
        notes = read(dir, "notes.json").getAsJsonArray();
        questions = read(dir, "questions.json").getAsJsonArray();
        tests = read(dir, "tests.json").getAsJsonArray();
        videoCategories = read(dir, "video_categories.json").getAsJsonArray();
        examTypes = read(dir, "exam_types.json").getAsJsonArray();
        experts = read(dir, "experts.json").getAsJsonArray();
        ratingOptions = read(dir, "doc_rating_options.json").getAsJsonObject();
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

    JsonObject video(int id) {
        return byId(videos, "video_id", id);
    }

    JsonObject slo(int id) {
        return byId(slos, "id", id);
    }

    JsonObject question(int id) {
        return byId(questions, "id", id);
    }

    JsonObject test(int id) {
        return byId(tests, "testStcMapId", id);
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

    JsonObject product(int id) {
        return byId(products, "id", id);
    }

    JsonObject expert(long id) {
        for (JsonElement e : experts) {
            if (e.getAsJsonObject().get("id").getAsLong() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * The questions of a test (those naming its testStcMapId) in seed order.
     */
    List<JsonObject> testQuestions(int testStcMapId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : questions) {
            if (Json.i(e.getAsJsonObject(), "testStcMapId") == testStcMapId) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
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
     * The active slos of a chapter in their flow order.
     */
    List<JsonObject> slosOfChapter(int chapterId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : slos) {
            JsonObject slo = e.getAsJsonObject();
            if (Json.i(slo, "chapter_id") == chapterId && Json.i(slo, "isActive") == 1) {
                out.add(slo);
            }
        }
        out.sort((a, b) -> Integer.compare(Json.i(a, "flow"), Json.i(b, "flow")));
        return out;
    }

    /**
     * The chapter a slo belongs to, or null.
     */
    JsonObject chapterOfSlo(int sloId) {
        JsonObject slo = slo(sloId);
        return slo == null ? null : chapter(Json.i(slo, "chapter_id"));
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
