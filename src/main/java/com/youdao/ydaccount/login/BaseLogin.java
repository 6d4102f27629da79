/*
 * Base for each login method: subclasses must implement login, while logout and onActivityResult
 * do nothing unless overridden.
 */
package com.youdao.ydaccount.login;

import android.app.Activity;
import android.content.Intent;

public abstract class BaseLogin {

    public abstract void login(Activity activity);

    public void logout() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

}
