// Stand-in for the Applozic chat SDK: reads group conversations from the chat server
// (GET {BASE_URL}/channels/{clientGroupId}, see Applozic.java) and keeps their members as contacts.
package com.applozic.mobicomkit.channel.service;

import android.content.Context;
import android.util.Log;

import com.applozic.mobicomkit.ChatServer;
import com.applozic.mobicomkit.contact.AppContactService;
import com.applozic.mobicomkit.exception.ApplozicException;
import com.applozic.mobicommons.people.channel.Channel;
import com.applozic.mobicommons.people.contact.Contact;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

public class ChannelService {

    private static final String TAG = "ChannelService";

    private final AppContactService contactService;

    private ChannelService(Context context) {
        contactService = new AppContactService(context);
    }

    public static ChannelService getInstance(Context context) {
        return new ChannelService(context);
    }

    /**
     * Blocks on the network, so it must run off the main thread. Null when the channel could not be
     * read.
     */
    public Channel getChannelInfo(String clientGroupId) {
        try {
            String body = ChatServer.get("/channels/" + ChatServer.encodeSegment(clientGroupId));
            JsonObject json = JsonParser.parseString(body).getAsJsonObject();
            Gson gson = new Gson();
            if (json.has("members") && json.get("members").isJsonArray()) {
                for (JsonElement member : json.getAsJsonArray("members")) {
                    Contact contact = gson.fromJson(member, Contact.class);
                    if (contact.getUserId() != null) {
                        contactService.upsertContact(contact);
                    }
                }
            }
            return gson.fromJson(json, Channel.class);
        } catch (ApplozicException | JsonParseException | IllegalStateException e) {
            Log.e(TAG, "Channel " + clientGroupId + " could not be read", e);
            return null;
        }
    }
}
