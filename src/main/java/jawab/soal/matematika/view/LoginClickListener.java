package jawab.soal.matematika.view;

import android.view.View;

import analytics.AnswerAnalytics;
import jawab.soal.matematika.activity.LoginActivity;
import jawab.soal.matematika.activity.ProfileActivity;
import jawab.soal.matematika.activity.SettingsActivity;
import util.LaunchActivityKt;

// Click listener for LoginView; kind selects what a click does, as LoginView's own click listeners do.
public final class LoginClickListener implements View.OnClickListener {

    public final LoginView loginView;
    public final int kind;

    public LoginClickListener(LoginView loginView, int kind) {
        this.kind = kind;
        this.loginView = loginView;
    }

    @Override
    public final void onClick(View view) {
        // Only kind 0 opens the profile (logged in). Every other kind, not just 1, opens the login.
        switch (kind) {
            case 0:
                AnswerAnalytics.INSTANCE.logEvent("settingpage_profile", null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
                LaunchActivityKt.launchActivity(loginView.getContext(), ProfileActivity.class, SettingsActivity.REQUEST_PROFILE);
                break;
            default:
                AnswerAnalytics.INSTANCE.logEvent("settingpage_logIn", null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
                LaunchActivityKt.launchActivity(loginView.getContext(), LoginActivity.class, 4);
                break;
        }
    }
}
