/*
 * translate returns a cold Single: the file check and the upload happen on each subscription, on
 * the io scheduler, and the result is delivered on the main thread.
 */
package ocr

import app.api.ApiFactory
import app.api.OcrRelayApi
import app.device.DeviceInfo
import app.util.TextResult
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File
import java.io.FileNotFoundException

/** Uploads a photo for OCR translation; the result arrives on the main thread. */
object OcrService {

    /** A missing file fails with FileNotFoundException. */
    fun translate(file: File?): Single<TextResult> = Single.defer {
        // Checked at subscription, so a file deleted after translate was called still fails here.
        if (file == null || !file.exists()) {
            return@defer Single.error<TextResult>(FileNotFoundException(file?.path))
        }
        // Three form parts are sent: the image as JPEG under its file name, the device id, and the
        // app version, which is empty when package info is missing.
        ApiFactory.create(OcrRelayApi::class.java, "https://api.example/").uploadOcrRaw(
            MultipartBody.Part.createFormData("image", file.name, file.asRequestBody("image/jpeg".toMediaType())),
            MultipartBody.Part.createFormData("id", DeviceInfo.deviceId),
            MultipartBody.Part.createFormData("appVersion", DeviceInfo.packageInfo?.versionName.orEmpty()),
        )
    }
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
}
