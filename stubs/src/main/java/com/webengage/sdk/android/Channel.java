// Stand-in for the WebEngage SDK (com.webengage.sdk.android.Channel): the channels a user can opt
// in to or out of.
package com.webengage.sdk.android;

public enum Channel {
    PUSH,
    IN_APP
}
