package com.quavodor.modules.live_classes_free.model.data;

/**
 * An entry of the free live class lists: a class, a professor or a plain card. The adapters pick
 * the view for an entry from its item type.
 */
public interface FreeLiveClassItem {

    int getLiveClassItemType();

    int getLiveClassItemFlow();
}
