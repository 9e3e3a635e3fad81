package com.quavodor.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * The chat service the chat SDK stand-in (stubs/src/main/java/com/applozic) talks to, under
 * /chatapi/v1 (its calls are listed at the top of Applozic.java). A chat user is an app user (id
 * "&lt;user id&gt;@learning-portal.example", password set at the first login) or an expert
 * ("&lt;expert id&gt;@expert-chat.example"). The group of a question (id = question id) exists once
 * an expert accepted it; its members are the asker and the expert, its messages those DocHandler
 * stored. Plain JSON; a failure is a non-2xx status with {"message"}.
 */
final class ChatHandler {

    static final String BASE = "/chatapi/v1";
    static final String FILES_URL = "https://srv1.chat-service.example" + BASE + "/files/";
    static final String USER_DOMAIN = "@learning-portal.example";
    static final String EXPERT_DOMAIN = "@expert-chat.example";

    private final Store store;

    ChatHandler(Store store) {
        this.store = store;
    }

    void register(Router router) {
        router.post(BASE + "/users/login", this::login);
        router.post(BASE + "/devices/register", this::registerDevice);
        router.get(BASE + "/channels/{groupId}", this::channel);
        router.get(BASE + "/channels/{groupId}/messages", this::messages);
        router.get(BASE + "/files/{blobKey}", this::file);
    }

    /**
     * The first login of an app user sets the chat password; later ones must give it. Each login
     * gives the device a new key.
     */
    private Reply login(Request r) {
        JsonObject body = r.json();
        String userId = body == null ? null : Json.s(body, "userId");
        if (userId == null || !userId.endsWith(USER_DOMAIN)
                || store.user(number(userId.substring(0, userId.length() - USER_DOMAIN.length()))) == null) {
            return Reply.status(403, Json.message("No such user"));
        }
        String password = Json.s(body, "password");
        Store.ChatUser chatUser = store.chatUser(userId);
        if (chatUser == null) {
            if (password == null || password.isEmpty()) {
                return Reply.status(400, Json.message("A password is needed"));
            }
            chatUser = store.addChatUser(userId, Json.s(body, "displayName"), password);
        } else if (!chatUser.checkPassword(password)) {
            return Reply.status(401, Json.message("Wrong password"));
        }
        chatUser.deviceKey = Store.randomHex(16);
        JsonObject answer = new JsonObject();
        answer.addProperty("deviceKey", chatUser.deviceKey);
        return Reply.ok(answer);
    }

    private Reply registerDevice(Request r) {
        JsonObject body = r.json();
        Store.ChatUser chatUser = body == null ? null : store.chatUser(Json.s(body, "userId"));
        if (chatUser == null || chatUser.deviceKey == null || !chatUser.deviceKey.equals(Json.s(body, "deviceKey"))) {
            return Reply.status(401, Json.message("Log in first"));
        }
        chatUser.pushToken = Json.s(body, "registrationId");
        JsonObject answer = new JsonObject();
        answer.addProperty("deviceKey", chatUser.deviceKey);
        return Reply.ok(answer);
    }

    private Reply channel(Request r) {
        Doubt doubt = group(r);
        if (doubt == null) {
            return Reply.status(404, Json.message("No chat group " + r.pathVar("groupId")));
        }
        JsonArray members = new JsonArray();
        members.add(member(askerChatId(doubt), askerName(doubt)));
        members.add(member(doubt.expertId + EXPERT_DOMAIN, Json.s(store.seed.expert(doubt.expertId), "name")));
        JsonObject channel = new JsonObject();
        channel.addProperty("clientGroupId", String.valueOf(doubt.id));
        channel.addProperty("name", "Question " + doubt.id);
        channel.add("members", members);
        return Reply.ok(channel);
    }

    /**
     * Oldest first, typed for the member asking: 5 = sent by that member, 4 = received.
     */
    private Reply messages(Request r) {
        Doubt doubt = group(r);
        if (doubt == null) {
            return Reply.status(404, Json.message("No chat group " + r.pathVar("groupId")));
        }
        String reader = r.query("userId");
        String expertChatId = doubt.expertId + EXPERT_DOMAIN;
        if (!askerChatId(doubt).equals(reader) && !expertChatId.equals(reader)) {
            return Reply.status(403, Json.message("Not a member of this group"));
        }
        JsonArray out = new JsonArray();
        for (Doubt.Message message : doubt.messages) {
            String sender = message.fromExpert ? expertChatId : askerChatId(doubt);
            JsonObject m = new JsonObject();
            m.addProperty("keyString", message.key);
            m.addProperty("contactIds", sender);
            m.addProperty("type", sender.equals(reader) ? 5 : 4);
            m.addProperty("contentType", 0);
            m.addProperty("message", message.text);
            m.addProperty("createdAtTime", message.created);
            if (message.file != null) {
                JsonObject fileMeta = new JsonObject();
                fileMeta.addProperty("blobKey", message.file.key);
                fileMeta.addProperty("name", message.file.name);
                fileMeta.addProperty("size", message.file.bytes.length);
                fileMeta.addProperty("contentType", message.file.contentType);
                fileMeta.addProperty("thumbnailUrl", FILES_URL + message.file.key);
                m.add("fileMeta", fileMeta);
            }
            m.addProperty("sentToServer", true);
            m.addProperty("delivered", true);
            m.addProperty("read", false);
            out.add(m);
        }
        return Reply.ok(out);
    }

    private Reply file(Request r) {
        Store.StoredFile file = store.file(r.pathVar("blobKey"));
        if (file == null) {
            return Reply.status(404, Json.message("No such file"));
        }
        return Reply.file(file.bytes, file.contentType);
    }

    /**
     * The question whose chat group this is, once an expert accepted it; else null.
     */
    private Doubt group(Request r) {
        Doubt doubt = store.doubt(number(r.pathVar("groupId")), System.currentTimeMillis());
        return doubt == null || doubt.expertId == 0 ? null : doubt;
    }

    private static String askerChatId(Doubt doubt) {
        return doubt.userId + USER_DOMAIN;
    }

    private String askerName(Doubt doubt) {
        Store.ChatUser chatUser = store.chatUser(askerChatId(doubt));
        if (chatUser != null && chatUser.displayName != null) {
            return chatUser.displayName;
        }
        User user = store.user(doubt.userId);
        return user == null ? "" : user.text("name");
    }

    private static JsonObject member(String userId, String displayName) {
        JsonObject member = new JsonObject();
        member.addProperty("userId", userId);
        member.addProperty("displayName", displayName);
        return member;
    }

    private static long number(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
