/*
 * Loads photos off the main thread once storage read permission is granted, driven by the
 * lifecycle of the activity it observes. On each resume it starts a worker thread that runs a
 * query with the loader, filter and callback of a controller built on first use. Results reach the
 * listener through PhotoListenerBridge. On destroy it drops the activity reference and clears the
 * loader's running flag.
 */
package jawab.soal.matematika.model.album.controller

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.content.PermissionChecker
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import gallery.AlbumController
import gallery.AlbumLoader
import gallery.ControllerCallback
import gallery.PhotoQueryTask
import album.Album.Photo

class PhotoControllerImpl(context: FragmentActivity,
                          val listener:PhotosListener) : LifecycleObserver {
    /**
     * Set to null on destroy; the bridge posts results through this reference, so results that
     * arrive after destroy are dropped.
     */
    var context:FragmentActivity? = context

    fun interface PhotosListener {
        fun onPhotosLoaded(photos:ArrayList<Photo>)
    }

    /**
     * Created once and reused by every query; it gets this instance so the bridge can reach the
     * context and the listener.
     */
    private val producer:AlbumController by lazy {
        AlbumController(PhotoListenerBridge(this))
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        context = null
        producer.loader.running = false
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        // Once destroy has cleared the activity, resume does nothing.
        val activity = context ?: return
        if (PermissionChecker.checkSelfPermission(activity,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            showAlbumThumbnail()
        }
    }

    /**
     * Each call starts a new thread.
     */
    fun showAlbumThumbnail() {
        val loader:AlbumLoader = producer.loader
        val photoFilter: AlbumController.FilterRules = producer.photoFilter
        val callback: ControllerCallback = producer.callbackAdapter
        // the query runs on its own worker thread
        Thread(PhotoQueryTask(loader, photoFilter, callback)).start()
    }

}
