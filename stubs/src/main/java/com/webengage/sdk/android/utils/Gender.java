// Stand-in for the WebEngage SDK (com.webengage.sdk.android.utils.Gender): a user's gender.
package com.webengage.sdk.android.utils;

public enum Gender {
    MALE,
    FEMALE,
    OTHER
}
