/*
 * Forwards both tab naming and an activity result to static ResultActivity methods, passing the
 * held activity. Each callback has one fixed route and no selector.
 */
package jawab.soal.matematika.activity;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.google.android.material.tabs.TabLayout;

public final class ResultCallbacks implements ActivityResultCallback, com.google.android.material.tabs.d_2.b {
    public final ResultActivity activity;

    public ResultCallbacks(ResultActivity activity) {
            this.activity = activity;
    }

    @Override // com.google.android.material.tabs.d_2.b
    public void e(TabLayout.Tab tab, int position) {
                ResultActivity.setTabTitle(this.activity, tab, position);
    }

    @Override // androidx.activity.result.ActivityResultCallback
    public void onActivityResult(Object result) {
                // The result is cast to ActivityResult, so this must be registered with a contract
                // that yields that type.
                ResultActivity.onActivityResult(this.activity, (ActivityResult) result);
    }
}
