/*
 * Wraps four MultiResultActivity tasks in one Runnable type. The selector fixed at construction
 * picks which static task runs against the held activity each time run is called.
 */
package jawab.soal.matematika.activity;

public final class MultiResultRunnable implements Runnable {
    // Picks which MultiResultActivity task runs.
    public final int selector;

    public final MultiResultActivity activity;

    public MultiResultRunnable(MultiResultActivity activity, int selector) {
        this.selector = selector;
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.selector) {
            case 0:
                MultiResultActivity.showScanningLoadingDeferred(this.activity);
                return;
            case 1:
                MultiResultActivity.applyScrollViewPadding(this.activity);
                return;
            case 2:
                MultiResultActivity.applyImageScrollHeight(this.activity);
                return;
            // Selector 3 and any value outside 0 to 2 apply the bottom sheet restriction, so an
            // unexpected selector still runs a task instead of failing.
            default:
                MultiResultActivity.applyRestrictBottomSheet(this.activity);
                return;
        }
    }
}
