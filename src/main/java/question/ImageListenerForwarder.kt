/*
 * Passes each image info from the adapter straight to the controller's onImageInfo hook.
 */
package question

import com.youdao.jssdk.model.ImageInfo

class ImageListenerForwarder(
    val host: QuestionWebController
) : ImageListenerAdapter.ImageListener {
    override fun onImageInfo(imageInfo: ImageInfo?) {
        host.onImageInfo(imageInfo)
    }
}
