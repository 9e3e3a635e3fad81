package com.quavodor.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * The social side (api-surface.md 4.10, 4.11): the file service's uploads (E112, and E28 of the
 * profile pictures, same form) and their files; MedTalk posts, likes and comments (E106-E111,
 * envelope A); School Talk (E113-E117, on the paths SchoolTalkManager names): a school's feed, a
 * post's thread, comments, reports and new posts with images.
 */
final class SocialHandler {

    static final String FILE_DOMAIN = "https://upload.file-service.example";
    private static final String FILE_PATH = "/file/";
    private static final int PAGE_LIMIT_MAX = 50;
    private static final int THUMB_SIZE = 320;
    private static final int TALK_PAGE_SIZE = 15;

    private final Store store;

    SocialHandler(Store store) {
        this.store = store;
    }

    void register(Router router) {
        router.post("/file/upload", this::upload);
        router.get(FILE_PATH + "{key}", this::file);
        router.get("/socialapi/v1/post", this::medPosts);
        router.post("/socialapi/v1/post", this::addMedPost);
        router.post("/socialapi/v1/post/{postId}/_like", r -> like(r, true));
        router.post("/socialapi/v1/post/{postId}/_unlike", r -> like(r, false));
        router.post("/socialapi/v1/comment", this::addMedComment);
        router.get("/socialapi/v1/comment", this::medComments);
        router.get("/askanswerapi/v1/getSchoolTalkList", this::talkFeed);
        router.get("/askanswerapi/v1/getSchoolTalkThread", this::talkThread);
        router.post("/askanswerapi/v1/putSchoolTalkAnswer", this::talkComment);
        router.post("/askanswerapi/v1/putSchoolTalkMarkOffensive", this::talkReport);
        router.post("/schoolapi/schools/{schoolId}/posts", this::addTalkPost);
    }

    // ---- file service

    /**
     * E28 (profile and cover pictures) and E112 (MedTalk files): stores every file part (file[0],
     * file[1], ...) of a user with the app's token; answers
     * [{domain, path, thumbnails:{MEDIUM:{domain, path}}}] in the parts' order. An image's medium
     * thumbnail is a copy at most THUMB_SIZE wide; other files are their own thumbnail.
     */
    private Reply upload(Request r) throws IOException {
        User user = store.sessionUser(r);
        if (user == null) {
            return Reply.ok(Json.sessionExpiredA());
        }
        String tokenError = store.tokenVerifier.check(r.form("token"), System.currentTimeMillis());
        if (tokenError != null) {
            return Reply.ok(Json.errorA(Json.FAILED, tokenError));
        }
        List<Request.Part> parts = new ArrayList<>();
        for (int i = 0; r.file("file[" + i + "]") != null; i++) {
            parts.add(r.file("file[" + i + "]"));
        }
        if (parts.isEmpty()) {
            return Reply.ok(Json.errorA(Json.FAILED, "Please choose a file to upload"));
        }
        JsonArray data = new JsonArray();
        for (Request.Part part : parts) {
            Store.StoredFile stored = store.storeFile(part.fileName, part.contentType, part.bytes);
            Store.StoredFile thumb = stored;
            byte[] thumbBytes = part.contentType.startsWith("image/") ? thumbnail(part.bytes) : null;
            if (thumbBytes != null) {
                thumb = store.storeFile("medium_" + part.fileName, "image/jpeg", thumbBytes);
            }
            JsonObject medium = new JsonObject();
            medium.addProperty("domain", FILE_DOMAIN);
            medium.addProperty("path", FILE_PATH + thumb.key);
            JsonObject thumbnails = new JsonObject();
            thumbnails.add("MEDIUM", medium);
            JsonObject o = new JsonObject();
            o.addProperty("domain", FILE_DOMAIN);
            o.addProperty("path", FILE_PATH + stored.key);
            o.add("thumbnails", thumbnails);
            data.add(o);
            Log.event("User " + user.id + " uploaded " + part.fileName + " (" + part.bytes.length + " bytes) as " + stored.key);
        }
        return Reply.ok(Json.okA(data));
    }

    /**
     * A JPEG copy scaled to THUMB_SIZE wide (never up), or null when the bytes are no image.
     */
    private static byte[] thumbnail(byte[] bytes) throws IOException {
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
        if (image == null) {
            return null;
        }
        int width = Math.min(THUMB_SIZE, image.getWidth());
        int height = Math.max(1, image.getHeight() * width / image.getWidth());
        BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = scaled.createGraphics();
        g.drawImage(image, 0, 0, width, height, null);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(scaled, "jpg", out);
        return out.toByteArray();
    }

    private Reply file(Request r) {
        Store.StoredFile file = store.file(r.pathVar("key"));
        if (file == null) {
            return Reply.status(404, Json.errorA(404, "No such file"));
        }
        return Reply.file(file.bytes, file.contentType);
    }

    // ---- MedTalk

    /**
     * E106: ten (filters[limit]) posts of page filters[page] (from 1), newest first; with
     * filters[tag]=user only filters[userId]'s posts.
     */
    private Reply medPosts(Request r) {
        User me = store.sessionUser(r);
        if (me == null) {
            return Reply.ok(Json.sessionExpiredA());
        }
        Long userId = null;
        if ("user".equals(r.query("filters[tag]"))) {
            userId = (long) AuthHandler.parseInt(r.query("filters[userId]"));
        }
        List<Social.MedPost> posts = page(store.social.medPosts(userId), r.query("filters[page]"), r.query("filters[limit]"));
        JsonArray data = new JsonArray();
        for (Social.MedPost post : posts) {
            data.add(medPostJson(post, me.id));
        }
        return Reply.ok(Json.okA(data));
    }

    private JsonObject medPostJson(Social.MedPost post, long viewerId) {
        User author = store.user(post.userId);
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(post.id));
        o.addProperty("userId", String.valueOf(post.userId));
        o.addProperty("created", Store.dateTime(post.created));
        o.addProperty("story", post.story);
        o.addProperty("likeCount", String.valueOf(post.likedBy.size()));
        o.addProperty("commentCount", String.valueOf(post.comments.size()));
        o.addProperty("shareCount", "0");
        o.addProperty("name", displayName(author));
        o.addProperty("isLikedByYou", post.likedBy.contains(viewerId) ? 1 : 0);
        o.addProperty("userImage", author == null ? "" : author.text("md_picture"));
        JsonArray images = new JsonArray();
        JsonArray pdfs = new JsonArray();
        for (Social.Attachment a : post.attachments) {
            JsonObject f = new JsonObject();
            f.addProperty("resourceDir", a.dir);
            f.addProperty("resourceFile", a.file);
            f.addProperty("resourceThumb", a.thumb);
            (a.pdf ? pdfs : images).add(f);
        }
        o.add("images", images);
        o.add("pdfs", pdfs);
        return o;
    }

    /**
     * E107: a post with its story and the files uploaded first (files[i][file], files[i][thumb]:
     * URLs of this file service); a post needs a story or a file.
     */
    private Reply addMedPost(Request r) {
        User me = store.sessionUser(r);
        if (me == null) {
            return Reply.ok(Json.sessionExpiredA());
        }
        String story = AuthHandler.trim(r.form("story"));
        List<Social.Attachment> attachments = new ArrayList<>();
        for (int i = 0; r.form("files[" + i + "][file]") != null; i++) {
            Store.StoredFile file = storedFile(r.form("files[" + i + "][file]"));
            String thumbUrl = r.form("files[" + i + "][thumb]");
            Store.StoredFile thumb = thumbUrl == null ? file : storedFile(thumbUrl);
            if (file == null || thumb == null) {
                return Reply.ok(Json.errorA(Json.FAILED, "An attached file was not uploaded"));
            }
            attachments.add(new Social.Attachment(FILE_DOMAIN + "/file", file.key, thumb.key,
                    "application/pdf".equals(file.contentType)));
        }
        if (story.isEmpty() && attachments.isEmpty()) {
            return Reply.ok(Json.errorA(Json.FAILED, "Please write something or attach a file"));
        }
        Social.MedPost post = store.social.addMedPost(me.id, System.currentTimeMillis(), story, attachments);
        Log.event("User " + me.id + " posted MedTalk post " + post.id + " with " + attachments.size() + " file(s)");
        JsonObject data = new JsonObject();
        data.addProperty("postId", String.valueOf(post.id));
        return Reply.ok(Json.okA(data));
    }

    /**
     * The stored file a URL of this file service names, or null.
     */
    private Store.StoredFile storedFile(String url) {
        String prefix = FILE_DOMAIN + FILE_PATH;
        return url.startsWith(prefix) ? store.file(url.substring(prefix.length())) : null;
    }

    /**
     * E108 / E109: "Liked" / "UnLiked"; liking twice or unliking a post not liked changes nothing.
     */
    private Reply like(Request r, boolean like) {
        User me = store.sessionUser(r);
        if (me == null) {
            return Reply.ok(Json.sessionExpiredA());
        }
        Social.MedPost post = store.social.medPost(AuthHandler.parseInt(r.pathVar("postId")));
        if (post == null) {
            return Reply.ok(Json.errorA(Json.FAILED, "This post is no longer available"));
        }
        if (like) {
            post.likedBy.add(me.id);
        } else {
            post.likedBy.remove(me.id);
        }
        return Reply.ok(Json.okA(new JsonPrimitive(like ? "Liked" : "UnLiked")));
    }

    /**
     * E110: a comment on a post; the app recognises success by this exact text.
     */
    private Reply addMedComment(Request r) {
        User me = store.sessionUser(r);
        if (me == null) {
            return Reply.ok(Json.sessionExpiredA());
        }
        Social.MedPost post = store.social.medPost(AuthHandler.parseInt(r.form("postId")));
        if (post == null) {
            return Reply.ok(Json.errorA(Json.FAILED, "This post is no longer available"));
        }
        String text = AuthHandler.trim(r.form("comment"));
        if (text.isEmpty()) {
            return Reply.ok(Json.errorA(Json.FAILED, "Comment can't be blank"));
        }
        store.social.addMedComment(post, me.id, System.currentTimeMillis(), text);
        return Reply.ok(Json.okA(new JsonPrimitive("Comment posted successfully")));
    }

    /**
     * E111: a page of a post's comments, oldest first.
     */
    private Reply medComments(Request r) {
        if (store.sessionUser(r) == null) {
            return Reply.ok(Json.sessionExpiredA());
        }
        Social.MedPost post = store.social.medPost(AuthHandler.parseInt(r.query("filters[postId]")));
        if (post == null) {
            return Reply.ok(Json.errorA(Json.FAILED, "This post is no longer available"));
        }
        JsonArray data = new JsonArray();
        for (Social.MedComment c : page(post.comments, r.query("filters[page]"), r.query("filters[limit]"))) {
            User author = store.user(c.userId);
            JsonObject o = new JsonObject();
            o.addProperty("id", String.valueOf(c.id));
            o.addProperty("comment", c.text);
            o.addProperty("name", displayName(author));
            o.addProperty("userImage", author == null ? "" : author.text("md_picture"));
            o.addProperty("created", Store.dateTime(c.created));
            data.add(o);
        }
        return Reply.ok(Json.okA(data));
    }

    private static <T> List<T> page(List<T> all, String pageText, String limitText) {
        int page = Math.max(1, AuthHandler.parseInt(pageText));
        int limit = Math.min(PAGE_LIMIT_MAX, Math.max(1, AuthHandler.parseInt(limitText)));
        int from = Math.min(all.size(), (page - 1) * limit);
        return all.subList(from, Math.min(all.size(), from + limit));
    }

    // ---- School Talk

    /**
     * E113: fifteen posts of the user's school from offset, newest first, each with its comments,
     * and the users they name. Without a school there is nothing to show.
     */
    private Reply talkFeed(Request r) {
        User me = store.sessionUser(r);
        if (me == null) {
            return Reply.ok(Json.sessionExpiredA());
        }
        int schoolId = me.number("school_id");
        if (schoolId == 0) {
            return Reply.ok(talkError("Please fill your school first"));
        }
        List<Social.TalkPost> posts = store.social.schoolPosts(schoolId);
        int from = Math.min(posts.size(), Math.max(0, AuthHandler.parseInt(r.query("offset"))));
        JsonArray list = new JsonArray();
        JsonObject users = new JsonObject();
        for (Social.TalkPost post : posts.subList(from, Math.min(posts.size(), from + TALK_PAGE_SIZE))) {
            list.add(talkJson(post, me.id, users, true));
        }
        JsonObject body = new JsonObject();
        body.add("questionList", list);
        body.add("allUserArr", users);
        return Reply.ok(body);
    }

    /**
     * E114: one post of the user's school with its comments from offset, and the users they name.
     */
    private Reply talkThread(Request r) {
        User me = store.sessionUser(r);
        if (me == null) {
            return Reply.ok(Json.sessionExpiredA());
        }
        Social.TalkPost post = schoolPost(me, AuthHandler.parseInt(r.query("questionId")));
        if (post == null) {
            return Reply.ok(talkError("This post is not available"));
        }
        JsonObject users = new JsonObject();
        JsonObject body = talkJson(post, me.id, users, true);
        JsonArray comments = body.getAsJsonArray("Answer");
        int offset = Math.max(0, AuthHandler.parseInt(r.query("offset")));
        for (int i = 0; i < offset && comments.size() > 0; i++) {
            comments.remove(0);
        }
        body.add("allUserArr", users);
        return Reply.ok(body);
    }

    /**
     * A post of the user's own school, or null.
     */
    private Social.TalkPost schoolPost(User me, int id) {
        Social.TalkPost post = store.social.isTalkPost(id) ? store.social.talkPost(id) : null;
        return post != null && post.schoolId == me.number("school_id") && post.schoolId != 0 ? post : null;
    }

    /**
     * A post (or comment) as the app reads it; noOfInappAttempt is the viewer's id once the viewer
     * has reported it, else empty. Its author goes into users.
     */
    private JsonObject talkJson(Social.TalkPost post, long viewerId, JsonObject users, boolean withComments) {
        JsonObject o = new JsonObject();
        o.addProperty("id", post.id);
        o.addProperty("userId", post.userId);
        o.addProperty("schoolId", post.schoolId);
        o.addProperty("gradeId", post.gradeId);
        o.addProperty("noOfLikes", 0);
        o.addProperty("noOfAnswers", post.comments.size());
        o.addProperty("likedBy", 0);
        o.addProperty("noOfInappAttempt", post.reports.containsKey(viewerId) ? String.valueOf(viewerId) : "");
        o.addProperty("html", post.html);
        o.addProperty("lastAsked", Store.dateTime(post.created));
        o.addProperty("lastAskedTimeInWords", inWords(System.currentTimeMillis() - post.created));
        addUser(users, post.userId);
        if (withComments) {
            JsonArray answers = new JsonArray();
            for (Social.TalkPost comment : post.comments) {
                answers.add(talkJson(comment, viewerId, users, false));
            }
            o.add("Answer", answers);
        }
        return o;
    }

    private void addUser(JsonObject users, long userId) {
        User user = store.user(userId);
        if (user == null || users.has(String.valueOf(userId))) {
            return;
        }
        JsonObject school = store.seed.school(user.number("school_id"));
        JsonObject board = store.seed.board(user.number("curriculum_id"));
        JsonObject grade = store.seed.grade(user.number("grade_id"));
        JsonObject u = new JsonObject();
        u.addProperty("id", String.valueOf(user.id));
        u.addProperty("userType", "1");
        u.addProperty("userFullName", displayName(user));
        u.addProperty("schoolName", school == null ? "" : Json.s(school, "name"));
        u.addProperty("userImageUrl", user.text("picture"));
        u.addProperty("curriculumId", user.text("curriculum_id"));
        u.addProperty("curriculumName", board == null ? "" : Json.s(board, "name"));
        u.addProperty("gradeId", user.text("grade_id"));
        u.addProperty("gradeName", grade == null ? "" : Json.s(grade, "name"));
        u.addProperty("isFriend", "0");
        u.addProperty("isFriendRequestReceived", "0");
        u.addProperty("isBadgeEligible", "0");
        users.add(String.valueOf(user.id), u);
    }

    /**
     * E115: the user's comment on a post of their school.
     */
    private Reply talkComment(Request r) {
        User me = store.sessionUser(r);
        if (me == null) {
            return Reply.ok(Json.sessionExpiredA());
        }
        Social.TalkPost post = schoolPost(me, AuthHandler.parseInt(r.form("questionId")));
        if (post == null) {
            return Reply.ok(talkError("This post is not available"));
        }
        String html = AuthHandler.trim(r.form("html"));
        if (html.isEmpty()) {
            return Reply.ok(talkError("Please enter comment"));
        }
        Social.TalkPost comment = store.social.addTalkComment(post, me.id, System.currentTimeMillis(), escape(html));
        Log.event("User " + me.id + " commented " + comment.id + " on School Talk post " + post.id);
        JsonObject body = new JsonObject();
        body.addProperty("answerId", comment.id);
        body.addProperty("questionId", post.id);
        return Reply.ok(body);
    }

    /**
     * E116: the user reports a post (isQuestion 1) or a comment (0) of their school once, for
     * reason 1, 2 or 3, with their own words if any.
     */
    private Reply talkReport(Request r) {
        User me = store.sessionUser(r);
        if (me == null) {
            return Reply.ok(Json.sessionExpiredA());
        }
        int id = AuthHandler.parseInt(r.form("questionId"));
        boolean isPost = "1".equals(r.form("isQuestion"));
        Social.TalkPost post = isPost == store.social.isTalkPost(id) ? store.social.talkPost(id) : null;
        if (post == null || post.schoolId != me.number("school_id")) {
            return Reply.ok(talkError("This post is not available"));
        }
        int reason = AuthHandler.parseInt(r.form("inappropriateId"));
        if (reason < 1 || reason > 3) {
            return Reply.ok(talkError("Please select a reason."));
        }
        if (post.reports.containsKey(me.id)) {
            return Reply.ok(talkError("You have already reported this"));
        }
        String words = r.form("otherSpecifyText");
        post.reports.put(me.id, new String[]{String.valueOf(reason), words == null ? "" : words});
        Log.event("User " + me.id + " reported School Talk " + (isPost ? "post " : "comment ") + id + " (reason " + reason + ")");
        JsonObject body = new JsonObject();
        body.addProperty("success", "1");
        return Reply.ok(body);
    }

    /**
     * E117: a post of the user on their own school: the story and the images sent as image[0],
     * image[1], ... (stored; shown in the post as pictures). A post needs a story or an image.
     */
    private Reply addTalkPost(Request r) {
        User me = store.sessionUser(r);
        if (me == null) {
            return Reply.ok(Json.sessionExpiredA());
        }
        int schoolId = AuthHandler.parseInt(r.pathVar("schoolId"));
        if (schoolId == 0 || schoolId != me.number("school_id")) {
            return Reply.ok(createError("Please fill your school first"));
        }
        StringBuilder html = new StringBuilder(escape(AuthHandler.trim(r.form("story"))));
        int images = 0;
        for (Request.Part part; (part = r.file("image[" + images + "]")) != null; images++) {
            if (!part.contentType.startsWith("image/")) {
                return Reply.ok(createError("Only pictures can be posted"));
            }
            Store.StoredFile file = store.storeFile(part.fileName, part.contentType, part.bytes);
            html.append("<br><img src=\"").append(FILE_DOMAIN).append(FILE_PATH).append(file.key).append("\">");
        }
        if (html.length() == 0) {
            return Reply.ok(createError("Please write something"));
        }
        Social.TalkPost post = store.social.addTalkPost(me.id, schoolId, me.number("grade_id"),
                System.currentTimeMillis(), html.toString(), "1".equals(r.form("isSchoolTalk")));
        Log.event("User " + me.id + " posted School Talk post " + post.id + " with " + images + " image(s)");
        JsonObject postJson = new JsonObject();
        postJson.addProperty("id", post.id);
        postJson.addProperty("schoolId", post.schoolId);
        JsonObject body = new JsonObject();
        body.addProperty("created", true);
        body.add("post", postJson);
        return Reply.ok(body);
    }

    private static JsonObject talkError(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return o;
    }

    private static JsonObject createError(String message) {
        JsonObject o = talkError(message);
        o.addProperty("created", false);
        return o;
    }

    // ---- helpers

    private static String displayName(User user) {
        if (user == null) {
            return "";
        }
        String name = user.text("name");
        return name.isEmpty() ? (user.text("first_name") + " " + user.text("last_name")).trim() : name;
    }

    /**
     * Text a user wrote, safe inside the html the app renders.
     */
    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String inWords(long ageMillis) {
        long minutes = ageMillis / 60_000;
        if (minutes < 1) {
            return "Just now";
        }
        if (minutes < 60) {
            return minutes + (minutes == 1 ? " minute ago" : " minutes ago");
        }
        long hours = minutes / 60;
        if (hours < 24) {
            return hours + (hours == 1 ? " hour ago" : " hours ago");
        }
        long days = hours / 24;
        return days + (days == 1 ? " day ago" : " days ago");
    }
}
