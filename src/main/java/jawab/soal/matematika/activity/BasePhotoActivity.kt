/*
 * Gets a photo for a subclass from the camera or from the picker, asking for the needed permission
 * first. The outcome is reported through onPhotoGet with the caller's request code. takePicture
 * and chooseAlbum each install a fresh callback on their own PermissionHelper and then request.
 * onRequestPermissionsResult forwards each answer to both helpers. A camera shot is written to a
 * temp file held in fileTemp, which onActivityResult passes on along with any returned Uri.
 */
package jawab.soal.matematika.activity

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import com.evlazo.common.FileProviderUtils
import com.evlazo.common.PermissionHelper
import com.evlazo.common.ToastUtils
import com.evlazo.common.UriPathUtils
import jawab.soal.matematika.R
import java.io.File

abstract class BasePhotoActivity : BaseActivity() {
    private var fileTemp: File? = null
    /**
     * Prefix for temp file names, raised after each camera request so shots in one activity
     * instance get separate files: the first is "0-temp_photo.jpg", the next "1-temp_photo.jpg".
     */
    private var fileIndex = 0

    private val cameraPermissionHelper by lazy { PermissionHelper(this) }
    private val albumPermissionHelper by lazy { PermissionHelper(this) }

    /**
     * 照片获取完成
     */
    abstract fun onPhotoGet(requestCode: Int, photoUri: Uri?, filePhoto: File?)

    /**
     * 从相机获取图片
     */
    fun takePicture(requestCode: Int) {
        // Each call replaces the previous listener, so only the latest camera request's callback
        // runs.
        cameraPermissionHelper.listener = object : PermissionHelper.PermissionCallback {
            override fun onPermissionGranted(requestCode: Int) {
                // The temp file lives in app-specific external storage, so when storage is not
                // mounted a tip is shown instead of opening the camera.
                if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
                    fileTemp = File(
                        getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                        fileIndex.toString() + "-" + "temp_photo.jpg"//NON-NLS
                    )
                    fileIndex++
                    fileTemp?.let {
                        try {
                            val intentFromCapture = Intent(MediaStore.ACTION_IMAGE_CAPTURE) // 用于打开相机
                            // The camera writes its picture to the FileProvider Uri of fileTemp
                            // rather than returning it in the result.
                            intentFromCapture.putExtra(
                                MediaStore.EXTRA_OUTPUT,
                                FileProviderUtils.createFileUri(this@BasePhotoActivity, FileProviderUtils.authority, it)
                            )
                            intentFromCapture.putExtra("return-data", true)
                            this@BasePhotoActivity.startActivityForResult(intentFromCapture, requestCode)
                        } catch (e: ActivityNotFoundException) {
                            ToastUtils.showShortToast(R.string.photo)
                        }
                    }
                } else {
                    ToastUtils.showShortToast(R.string.Sd_Card_Tips)
                }
            }

            override fun onPermissionDenied() {
                ToastUtils.showShortToast(R.string.Camera_Permission_Tips)
            }
        }
        cameraPermissionHelper.requestPermissions(arrayListOf(Manifest.permission.CAMERA), requestCode)
    }

    /**
     * 获取相册图片
     */
    fun chooseAlbum(requestCode: Int) {
        albumPermissionHelper.listener = object : PermissionHelper.PermissionCallback {
            override fun onPermissionGranted(requestCode: Int) {
                val intent = Intent(Intent.ACTION_GET_CONTENT).apply {
                    type = "image/*"
                }
                this@BasePhotoActivity.startActivityForResult(intent, requestCode)
            }

            override fun onPermissionDenied() {
                ToastUtils.showShortToast(R.string.Album_Permission_Tips)
            }
        }
        albumPermissionHelper.requestPermissions(arrayListOf(Manifest.permission.READ_EXTERNAL_STORAGE), requestCode)
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        intent: Intent?,
    ) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Cancelled or failed results are dropped without calling onPhotoGet.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        try {
            val photoUri = intent?.data
            // A returned Uri is first checked by loading a scaled bitmap; if that fails, a toast
            // is shown and onPhotoGet is skipped. Without a Uri, as when the camera saved to
            // fileTemp, onPhotoGet gets a null Uri plus the last temp file, which may itself be
            // null.
            if (photoUri != null) {
                if (UriPathUtils.loadScaledBitmap(this, photoUri) == null) {
                    ToastUtils.showShortToast(R.string.Tips_Image_Loading_Failed)
                    return
                }
                onPhotoGet(requestCode, photoUri, fileTemp)
            } else {
                onPhotoGet(requestCode, photoUri, fileTemp)
            }
        } catch (e: Exception) {
            ToastUtils.showShortToast(R.string.Tips_Image_Loading_Failed)
            e.printStackTrace()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        cameraPermissionHelper.onRequestPermissionsResult(requestCode)
        albumPermissionHelper.onRequestPermissionsResult(requestCode)
    }
}
