/*
 * Invokes the recycler view's album-select callback when one is set.
 */
package jawab.soal.matematika.view

internal class AlbumSelectAction(private val recyclerView: PhotoRecyclerView) :
    Function0<Unit> {
    override operator fun invoke() {
        recyclerView.onAlbumSelect?.invoke()
    }
}
