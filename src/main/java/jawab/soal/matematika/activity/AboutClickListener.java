/*
 * Routes a click to one of two AboutActivity handlers chosen at construction. Selector 0 opens the
 * terms, and any other value opens the privacy policy.
 */
package jawab.soal.matematika.activity;

import android.view.View;

public final class AboutClickListener implements View.OnClickListener {
    // Picks which AboutActivity handler a click is routed to.
    public final int selector;

    public final AboutActivity activity;

    public AboutClickListener(AboutActivity activity, int selector) {
        this.selector = selector;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.selector) {
            case 0:
                AboutActivity.openTerms(this.activity, view);
                return;
            // Only 0 is tested, so selectors 1, 2 and -1 all end at the privacy policy.
            default:
                AboutActivity.openPrivacyPolicy(this.activity, view);
                return;
        }
    }
}
