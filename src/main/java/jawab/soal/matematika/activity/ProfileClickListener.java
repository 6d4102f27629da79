/*
 * Routes a view click to one of two ProfileActivity handlers, picked by the selector given at
 * construction. The handler receives the held activity and the clicked view.
 */
package jawab.soal.matematika.activity;

import android.view.View;

public final class ProfileClickListener implements View.OnClickListener {
    // Picks which ProfileActivity handler a click is routed to.
    public final int selector;

    public final ProfileActivity activity;

    public ProfileClickListener(ProfileActivity activity, int selector) {
        this.selector = selector;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.selector) {
            case 0:
                ProfileActivity.handleAvatarClick(this.activity, view);
                return;
            // Any selector other than 0 reaches the logout handler, not just 1.
            default:
                ProfileActivity.handleLogoutClick(this.activity, view);
                return;
        }
    }
}
