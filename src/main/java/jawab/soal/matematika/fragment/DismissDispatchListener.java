package jawab.soal.matematika.fragment;

import android.content.DialogInterface;

import analytics.AnswerAnalytics;
import tracking.EventParams;

// Shared dismiss listener; kind selects which dialog's close event is logged, as its own listener does.
public final class DismissDispatchListener implements DialogInterface.OnDismissListener {

    public final int kind;

    public DismissDispatchListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // Only 0 and 1 pick their own dialogs. Every other kind falls through to
        // RewardUnlimitedCardDialog's close event, so an unknown value is never ignored.
        switch (kind) {
            case 0: AnswerAnalytics.INSTANCE.logEvent("result_inviteDialog_close", null, null, null, null, null, null, null, null, null,
                    null, null, null, null, null, null, null, null, null, null, EventParams.INSTANCE.common()); break;
            case 1: AnswerAnalytics.INSTANCE.logEvent("camerapage_inviteDialog_close", null, null, null, null, null, null, null, null, null,
                    null, null, null, null, null, null, null, null, null, null, EventParams.INSTANCE.common()); break;
            default: AnswerAnalytics.INSTANCE.logEvent("camerapage_rewardDialog_close", null, null, null, null, null, null, null, null, null,
                    null, null, null, null, null, null, null, null, null, null, null); break;
        }
    }
}
