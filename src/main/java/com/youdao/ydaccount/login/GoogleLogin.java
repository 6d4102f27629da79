/*
 * Starts GoogleCallbackActivity from the caller's activity; login only launches it and returns at
 * once.
 */
package com.youdao.ydaccount.login;

import android.app.Activity;
import android.content.Intent;

import com.youdao.ydaccount.activity.GoogleCallbackActivity;

/**
 * The Google login that YDLoginManager loads by name for LoginType.GOOGLE: GoogleCallbackActivity
 * signs in and reports to YDLoginManager.
 */
public class GoogleLogin extends BaseLogin {
    @Override
    public void login(Activity activity) {
        activity.startActivity(new Intent(activity, GoogleCallbackActivity.class));
    }
}
