package com.quavodor.application.upgrade.controller;

import com.quavodor.application.controller.BaseActivity;

/**
 * Base of the launcher screen (SplashActivity). The launcher routes with BaseActivity's
 * open-for-result helpers: the blocker screen and the sign-in screen both answer through
 * onActivityResult.
 */
public abstract class BaseLauncherActivity extends BaseActivity {
}
