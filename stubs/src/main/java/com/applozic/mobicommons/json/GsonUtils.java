// Stand-in for the Applozic chat SDK: JSON through Gson.
package com.applozic.mobicommons.json;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class GsonUtils {

    public static String getJsonFromObject(Object object, Type type) {
        return new Gson().toJson(object, type);
    }
}
