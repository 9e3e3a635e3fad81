package com.quavodor.modules.live_classes_free.model.data;

import com.quavodor.application.model.data.AppData;

/**
 * A list entry that carries no class data, only the card to show (for example 7 = "view all"
 * after the upcoming classes, 4/5 = terms cards, 8 = upcoming header, 11 = enter class). The
 * card type is the item type and the flow.
 */
public class FreeLiveClassCard extends AppData implements FreeLiveClassItem {

    public FreeLiveClassCard(int cardType) {
        super(cardType);
    }

    @Override
    public int getLiveClassItemType() {
        return getMnCardType();
    }

    @Override
    public int getLiveClassItemFlow() {
        return getMnCardType();
    }
}
