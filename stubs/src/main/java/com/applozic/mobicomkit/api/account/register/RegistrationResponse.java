// Stand-in for the Applozic chat SDK: the chat server's answer to a login or a push registration.
package com.applozic.mobicomkit.api.account.register;

public class RegistrationResponse {

    private String deviceKey;

    public String getDeviceKey() {
        return deviceKey;
    }
}
