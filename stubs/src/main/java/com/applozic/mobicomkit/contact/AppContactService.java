// Stand-in for the Applozic chat SDK: the chat users this device has seen (members of the channels
// it read), kept in shared preferences.
package com.applozic.mobicomkit.contact;

import android.content.Context;
import android.content.SharedPreferences;

import com.applozic.mobicommons.people.contact.Contact;
import com.google.gson.Gson;

public class AppContactService {

    private static final String PREFERENCES_NAME = "chat_contacts";

    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    public AppContactService(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The stored contact, or one that knows only the id when this user has not been seen yet.
     */
    public Contact getContactById(String userId) {
        String json = preferences.getString(userId, null);
        if (json == null) {
            return new Contact(userId);
        }
        return gson.fromJson(json, Contact.class);
    }

    public void upsertContact(Contact contact) {
        preferences.edit().putString(contact.getUserId(), gson.toJson(contact)).apply();
    }
}
