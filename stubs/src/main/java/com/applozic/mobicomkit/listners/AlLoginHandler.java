// Stand-in for the Applozic chat SDK: the result of Applozic.loginUser, on the main thread.
package com.applozic.mobicomkit.listners;

import android.content.Context;

import com.applozic.mobicomkit.api.account.register.RegistrationResponse;

public interface AlLoginHandler {

    void onSuccess(RegistrationResponse registrationResponse, Context context);

    void onFailure(RegistrationResponse registrationResponse, Exception exception);
}
