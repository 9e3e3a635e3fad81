package com.quavodor.application.upgrade.controller;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.modules.app_init_auth.model.maneger.ConfigManager;

/**
 * Update prompt opened by SplashActivity while remote config app_blocker_stage is above 0. Texts
 * come from the app_blocker_* remote config keys. The action opens the app's store page. At stage
 * 1 the prompt can be skipped, which returns RESULT_OK so the app goes on; at higher stages it
 * cannot, and leaving it returns RESULT_CANCELED, which closes the app.
 */
public class AppBlockerActivity extends BaseActivity {

    /**
     * The only stage at which the skip button is offered.
     */
    private static final long SKIPPABLE_STAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_blocker);

        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        TextView tvTitle = findViewById(R.id.tvTitle);
        TextView tvSubTitle = findViewById(R.id.tvSubTitle);
        Button btnAction = findViewById(R.id.btnAction);
        Button btnSkip = findViewById(R.id.btnSkip);

        tvTitle.setText(remoteConfig.getString(ConfigManager.APP_BLOCKER_TITLE));
        tvSubTitle.setText(remoteConfig.getString(ConfigManager.APP_BLOCKER_SUB_TITLE));
        btnAction.setText(remoteConfig.getString(ConfigManager.APP_BLOCKER_ACTION_BUTTON_TEXT));
        btnAction.setOnClickListener(clicked -> AppUtils.openPlayStore(this, getPackageName()));

        if (remoteConfig.getLong(ConfigManager.APP_BLOCKER_STAGE) == SKIPPABLE_STAGE) {
            btnSkip.setVisibility(View.VISIBLE);
            btnSkip.setText(remoteConfig.getString(ConfigManager.APP_BLOCKER_SKIP_BUTTON_TEXT));
            btnSkip.setOnClickListener(clicked -> {
                setResult(RESULT_OK);
                finish();
            });
        } else {
            btnSkip.setVisibility(View.GONE);
        }
    }
}
