package com.quavodor.modules.store.model.data;

import com.quavodor.application.model.data.AppData;

/**
 * A banner of the store carousel. The banner type picks its page: 1 videos, 2 mock tests, 3
 * revision notes, 4 discount (call us).
 */
public class StoreBanner extends AppData {

    public int bannerType;

    public StoreBanner(int bannerType) {
        this.bannerType = bannerType;
    }
}
