package jawab.soal.matematika.activity;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.google.android.material.chip.ChipGroup;

/**
 * Has no selector. One instance can serve both the grade chip group and a result launcher, and
 * both go to the same GradeSelectActivity.
 */
public final class GradeSelectListener implements ChipGroup.OnCheckedChangeListener, ActivityResultCallback {
    public final GradeSelectActivity activity;

    public GradeSelectListener(GradeSelectActivity activity) {
            this.activity = activity;
    }

    @Override // com.google.android.material.chip.ChipGroup.OnCheckedChangeListener
    public void onCheckedChanged(ChipGroup chipGroup, int checkedId) {
                GradeSelectActivity.onGradeChecked(this.activity, chipGroup, checkedId);
    }

    @Override // androidx.activity.result.ActivityResultCallback
    public void onActivityResult(Object result) {
                // The result is cast to ActivityResult, so register this only with a contract that
                // yields one.
                GradeSelectActivity.onCameraResult(this.activity, (ActivityResult) result);
    }
}
