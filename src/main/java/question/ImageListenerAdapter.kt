/*
 * Fits a nullable ImageListener to ImageListenerBase by forwarding each image info to it, and does
 * nothing when no listener is set.
 */
package question

import com.youdao.jssdk.model.ImageInfo

class ImageListenerAdapter(
    val listener: ImageListener?
) : ImageListenerBase() {
    override fun onImageInfo(imageInfo: ImageInfo?) {
        listener?.onImageInfo(imageInfo)
    }

    interface ImageListener {
        fun onImageInfo(imageInfo: ImageInfo?)
    }
}
