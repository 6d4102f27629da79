/*
 * A base image callback whose default onImageInfo ignores the image info.
 */
package question

import com.youdao.jssdk.model.ImageInfo

abstract class ImageListenerBase {
    open fun onImageInfo(imageInfo: ImageInfo?) {}
}
