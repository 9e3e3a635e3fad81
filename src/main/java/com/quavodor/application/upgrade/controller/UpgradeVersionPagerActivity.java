package com.quavodor.application.upgrade.controller;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.utilities.AppUtils;

/**
 * Shows the pull-notification bundle the application holds (BaseActivity opens this screen with it
 * as extras): its "title" and "message", the keys of the app's push payloads. Update opens the
 * store page of "androidURL", or of this app when the bundle names none; Later closes the screen.
 */
public class UpgradeVersionPagerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Cleared before BaseActivity.onCreate, which would otherwise open this screen again for
        // the same bundle, here and in every screen created later.
        QuavodorApplication.getInstance().setAdBundle(null);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade_version_pager);

        Bundle extras = getIntent().getExtras();
        String title = extras != null ? extras.getString("title") : null;
        String message = extras != null ? extras.getString("message") : null;
        String androidUrl = extras != null ? extras.getString("androidURL") : null;
        final String storePackage = TextUtils.isEmpty(androidUrl) ? getPackageName() : androidUrl;

        TextView tvTitle = findViewById(R.id.tvTitle);
        TextView tvMessage = findViewById(R.id.tvMessage);
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }
        if (!TextUtils.isEmpty(message)) {
            tvMessage.setText(message);
        }
        findViewById(R.id.btnUpdate).setOnClickListener(clicked -> {
            AppUtils.openPlayStore(this, storePackage);
            finish();
        });
        findViewById(R.id.btnLater).setOnClickListener(clicked -> finish());
    }
}
