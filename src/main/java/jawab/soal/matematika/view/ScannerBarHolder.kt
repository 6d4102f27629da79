package jawab.soal.matematika.view

import android.content.Context

/**
 * Holder for a ScannerBarView and its position
 * @param context Context used to create the bar view
 * @param position Position of the bar
 */
internal class ScannerBarHolder(context: Context, val position: Int) {
    /**
     * The bar view
     */
    val scannerBarView = ScannerBarView(context)
}
