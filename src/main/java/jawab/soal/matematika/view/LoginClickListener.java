package jawab.soal.matematika.view;

import android.view.View;

// Click listener for LoginView buttons; kind selects which static handler of LoginView runs.
public final class LoginClickListener implements View.OnClickListener {

    public final LoginView loginView;
    public final int kind;

    public LoginClickListener(LoginView loginView, int kind) {
        this.kind = kind;
        this.loginView = loginView;
    }

    @Override
    public final void onClick(View view) {
        // Only kind 0 selects onLoginClick. Every other kind, not just 1, runs onNotLoginClick.
        switch (kind) {
            case 0: LoginView.onLoginClick(loginView, view); break;
            default: LoginView.onNotLoginClick(loginView, view); break;
        }
    }
}
