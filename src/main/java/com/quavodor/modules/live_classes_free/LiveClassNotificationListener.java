package com.quavodor.modules.live_classes_free;

import android.os.Bundle;

/**
 * Screens showing live class cards, told about live class broadcasts. The bundle is the
 * broadcast's extras and may be null.
 */
public interface LiveClassNotificationListener {

    /**
     * A live class has started (LIVE_CLASS_STARTED).
     */
    void onLiveClassStart(Bundle bundle);

    /**
     * A live class card must be refreshed (ACTION_UPDATE_LIVE_CLASS_CARD); the extras carry the
     * class under "LiveClassData" and may carry its "liveClassStatus".
     */
    void onUpdateLiveClassCard(Bundle bundle);
}
