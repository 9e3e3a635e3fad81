/*
 * Shows the store screen by setting the activity_store layout as its content on creation, after
 * the BaseActivity setup.
 */
package com.quavodor.modules.store.controller;

import android.os.Bundle;

import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;

public class StoreActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);
    }
}
