package com.quavodor.modules.app_init_auth;

import com.quavodor.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Constants of the sign-in and board/grade selection screens.
 */
public class AuthConstant {

    /**
     * Name shown for board 45, the only board the app offers.
     */
    public static final String BOARD_NAME = "NEET PG";

    /**
     * Colour resource ids for the grade rows, keyed by grade id. Key 0 is the colour for grades
     * without an entry of their own.
     */
    public static final Map<Integer, Integer> gradeColorMap = new HashMap<>();

    static {
        gradeColorMap.put(0, R.color.color_primary);
    }
}
