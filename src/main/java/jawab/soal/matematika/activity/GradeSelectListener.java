package jawab.soal.matematika.activity;

import androidx.activity.result.ActivityResultCallback;

import com.google.android.material.chip.ChipGroup;

import jawab.soal.matematika.R;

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
                // As the activity's own chip listener: Start is enabled while a grade is checked.
                this.activity.findViewById(R.id.btn_start).setEnabled(chipGroup.getCheckedChipId() >= 0);
    }

    @Override // androidx.activity.result.ActivityResultCallback
    public void onActivityResult(Object result) {
                // As the activity's own launcher: whatever the guide returns, the camera comes next.
                this.activity.startCamera();
    }
}
