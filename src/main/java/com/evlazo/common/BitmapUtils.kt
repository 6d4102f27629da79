/*
 * Picks a JPEG quality from a bitmap's size, saves bitmaps as JPEG files, estimates Base64 payload
 * size, and shrinks bitmaps either to a memory cap or to a target width.
 */
package com.evlazo.common

import android.graphics.Bitmap
import android.graphics.Matrix
import java.io.ByteArrayOutputStream
import java.io.File

/**
 * 存储图片到指定路径
 * @param bitmap 要存储的bitmap
 * @param filePath 文件存储路径
 * @return 文件，失败时为null
 */
fun saveBitmap(bitmap: Bitmap, filePath: String): File? {
    val baos = ByteArrayOutputStream()
    // Quality falls as the bitmap's in-memory size grows, and the whole JPEG is held in memory
    // before it is written.
    bitmap.compress(Bitmap.CompressFormat.JPEG, getJpegQuality(bitmap) , baos)
    val file: File?
    try {
        file = File(filePath)
        file.writeBytes(baos.toByteArray())
    } catch (e: Exception) {
        e.printStackTrace()
        return null
    }

    return file
}

fun isWithinLimit(base64: String) : Boolean {
    // 计算大概的字节数
    val byteSize = (base64.length - (base64.length / 8) * 2)
    // Length minus a quarter approximates the decoded size: 1,000 characters give 1000 - 125*2 =
    // 750 bytes, which is then checked against 1 MiB.
    return byteSize <= 1024 * 1024
}

fun scaleDown(realImage: Bitmap): Bitmap? {
    val maxImageSize = 20 * 1024 * 1024
    var preScaleBitmap: Bitmap? = if (realImage.allocationByteCount <= maxImageSize) realImage else null
    if (preScaleBitmap != null) {
        return preScaleBitmap
    }

    val matrix: Matrix = Matrix()
    val bytePerPixel = when (realImage.config) {
        Bitmap.Config.ALPHA_8 -> 1
        Bitmap.Config.ARGB_4444, Bitmap.Config.RGB_565 -> 2
        else -> 4
    }
    var ratio = 1.0f
    // Halves the scale until the estimate fits in 20 MiB: a 4000x3000 ARGB_8888 bitmap is
    // 48,000,000 bytes, and ratio 0.5 brings it to 12,000,000.
    while (ratio * realImage.width * ratio * realImage.height * bytePerPixel > maxImageSize) {
        ratio /= 2f
    }
    matrix.setScale(ratio, ratio)
    preScaleBitmap = Bitmap.createBitmap(realImage, 0, 0, realImage.width, realImage.height, matrix, true)
    // The input is recycled, so callers must use only the returned bitmap afterwards.
    if (!realImage.isRecycled) {
        realImage.recycle()
    }
    return preScaleBitmap
}

/**
 * 根据图片字节数选择jpeg质量，图片越大质量越低
 */
fun getJpegQuality(bitmap: Bitmap) = bitmap.byteCount.let {
    // A 3 MiB bitmap falls in the band from 2 to 20 MiB and gets quality 40.
    when (it) {
        in 0..200 * 1024 - 1 -> 100
        in 200 * 1024 .. 1024 * 1024 - 1 -> 85
        in 1024 * 1024 .. 2 * 1024 * 1024 - 1 -> 65
        in 2 * 1024 * 1024 .. 20 * 1024 * 1024 - 1 -> 40
        else -> 20
    }
}

/**
 * 根据宽度进行等比例缩放
 */
fun scaleToWidth(bitmap: Bitmap?, newWidth: Int): Bitmap? {

    if (bitmap == null) {
        return null
    }
    // 获得图片的宽
    val width = bitmap.width

    if (width == 0) {
        return null
    }
    if (newWidth == 0) {
        return bitmap
    }

    // A 400x300 bitmap with newWidth 200 gives a ratio of 0.5 and a height of 150.
    val widthRatio = newWidth / width.toFloat()

    // 计算缩放后的长度
    val newHeight = (bitmap.height * widthRatio).toInt()

    // 得到新的图片
    return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true)

}
