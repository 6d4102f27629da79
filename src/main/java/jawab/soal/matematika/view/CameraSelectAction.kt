/*
 * Invokes the recycler view's camera-select callback when one is set.
 */
package jawab.soal.matematika.view

internal class CameraSelectAction(private val recyclerView: PhotoRecyclerView) :
    Function0<Unit> {
    override operator fun invoke() {
        recyclerView.onCameraSelect?.invoke()
    }
}
