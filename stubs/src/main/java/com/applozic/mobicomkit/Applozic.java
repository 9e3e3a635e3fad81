// Stand-in for the Applozic chat SDK: signs the user in to the chat server and registers the
// device's push token with it.
//
// HTTP calls of this stand-in to the chat server (the project's stand-in server; BASE_URL below,
// its host must be in the JVM hosts file). Bodies and answers are UTF-8 JSON, except file bytes.
// A non-2xx answer is a failure; its optional {"message": "..."} becomes the error text.
//   POST {BASE_URL}/users/login
//        body {"userId","displayName","email","authenticationTypeId": 1,"password","imageLink"}
//        (null fields left out) -> 2xx {"deviceKey": "<key the server gives this device>"}
//   POST {BASE_URL}/devices/register
//        body {"userId","deviceKey","registrationId": <push token, null while Firebase has none>}
//        -> 2xx {"deviceKey": "..."}
//   GET  {BASE_URL}/channels/{clientGroupId}
//        -> 2xx {"clientGroupId","name","members":[{"userId","displayName"}]}
//   GET  {BASE_URL}/channels/{clientGroupId}/messages?userId={signed-in chat user id}
//        -> 2xx [{"keyString","contactIds","type","contentType","message","createdAtTime",
//                 "fileMeta":{"blobKey","name","size","contentType","thumbnailUrl"},
//                 "sentToServer","delivered","read"}]
//        oldest first; type 5 = sent by that user, 4 = received (contactIds = the sender);
//        contentType 0 = text, see Message.ContentType; createdAtTime in epoch ms; fileMeta only
//        on attachment messages
//   GET  {BASE_URL}/files/{blobKey}
//        -> 2xx the attachment's bytes (Content-Length gives the progress)
package com.applozic.mobicomkit;

import android.content.Context;

import com.applozic.mobicomkit.api.account.register.RegistrationResponse;
import com.applozic.mobicomkit.api.account.user.MobiComUserPreference;
import com.applozic.mobicomkit.api.account.user.User;
import com.applozic.mobicomkit.listners.AlLoginHandler;
import com.applozic.mobicomkit.listners.AlPushNotificationHandler;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

public class Applozic {

    static final String BASE_URL = "https://srv1.chat-service.example/chatapi/v1";

    private Applozic() {
    }

    /**
     * The instance holds no state of its own: the push token is Firebase's.
     */
    public static Applozic getInstance(Context context) {
        return new Applozic();
    }

    /**
     * The device's push token, as Firebase holds it; null until Firebase has one.
     */
    public String getDeviceRegistrationId() {
        return FirebaseInstanceId.getInstance().getToken();
    }

    /**
     * Signs the user in on a background thread. On success the user id and the device key are kept
     * in MobiComUserPreference. The handler is called on the main thread.
     */
    public static void loginUser(final Context context, final User user, final AlLoginHandler handler) {
        final Context appContext = context.getApplicationContext();
        ChatServer.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    String body = ChatServer.postJson("/users/login", new Gson().toJson(user));
                    final RegistrationResponse response = new Gson().fromJson(body, RegistrationResponse.class);
                    MobiComUserPreference preference = MobiComUserPreference.getInstance(appContext);
                    preference.setUserId(user.getUserId());
                    preference.setDeviceKey(response.getDeviceKey());
                    ChatServer.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            handler.onSuccess(response, context);
                        }
                    });
                } catch (final Exception e) {
                    ChatServer.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            handler.onFailure(null, e);
                        }
                    });
                }
            }
        });
    }

    /**
     * Registers the push token for the signed-in user's device on a background thread. The handler
     * is called on the main thread.
     */
    public static void registerForPushNotification(Context context, final String pushToken,
                                                   final AlPushNotificationHandler handler) {
        final MobiComUserPreference preference = MobiComUserPreference.getInstance(context);
        ChatServer.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    JsonObject request = new JsonObject();
                    request.addProperty("userId", preference.getUserId());
                    request.addProperty("deviceKey", preference.getDeviceKey());
                    request.addProperty("registrationId", pushToken);
                    String body = ChatServer.postJson("/devices/register", request.toString());
                    final RegistrationResponse response = new Gson().fromJson(body, RegistrationResponse.class);
                    preference.setDeviceKey(response.getDeviceKey());
                    ChatServer.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            handler.onSuccess(response);
                        }
                    });
                } catch (final Exception e) {
                    ChatServer.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            handler.onFailure(null, e);
                        }
                    });
                }
            }
        });
    }
}
