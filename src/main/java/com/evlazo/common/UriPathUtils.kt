/*
 * Turns content, document and file URIs into filesystem paths or file names, and decodes images
 * from URIs as downsampled, EXIF-rotated bitmaps. resolveDocumentPath picks a strategy by document
 * authority or URI scheme and queries the MediaStore DATA column through queryDataColumn.
 * getPathFromUri falls back to the URI's own path when resolution is impossible or throws.
 * decodeRotatedBitmap reads the EXIF orientation, calls decodeSampledBitmap, then rotates the
 * result; each decode opens the URI stream twice.
 */
package com.evlazo.common

import android.content.ContentUris
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore

import androidx.exifinterface.media.ExifInterface

import java.io.FileNotFoundException
import java.io.InputStream

import kotlin.math.min

object UriPathUtils {

    @JvmStatic
    fun queryDataColumn(context: Context, uri: Uri?, whereClause: String?, selectionArgs: Array<String>?): String? {
        uri ?: return null
        val columnKey = MediaStore.MediaColumns.DATA
        // use closes the cursor; a null cursor or an empty result gives null.
        return context.contentResolver.query(uri, arrayOf(columnKey), whereClause, selectionArgs, null)?.use {
            if (it.moveToFirst()) {
                // getColumnIndexOrThrow throws if the provider doesn't expose the DATA column.
                return@use it.getString(it.getColumnIndexOrThrow(columnKey))
            }
            return@use null
        }
    }

    @JvmStatic
    fun loadScaledBitmap(context: Context, uriWithoutCrop: Uri): Bitmap? {
        // Targets a width of 720 pixels; decodeSampledBitmap does the sample-size math.
        return decodeSampledBitmap(context, uriWithoutCrop, 720)
    }

    @JvmStatic
    @Throws(FileNotFoundException::class)
    fun decodeSampledBitmap(context: Context, imgUri: Uri, targetWidth: Int): Bitmap? {

        val contentResolver = context.contentResolver
        var bitmap: Bitmap?

        // decode bitmap
        BitmapFactory.Options().run {
            // The first pass reads only outWidth and outHeight, without allocating pixels.
            inJustDecodeBounds = true

            contentResolver.openInputStream(imgUri)?.use { BitmapFactory.decodeStream(it, null, this) }

            // Integer division capped at 4: a 3000-pixel-wide image with target 720 gives 4, and a
            // 1000-wide one gives 1, full size. The decoder rounds values such as 3 down to a
            // power of two. A target of 0 uses the screen width.
            inSampleSize = min(outWidth / (if(targetWidth != 0)  targetWidth else  DisplayLocaleUtils.getScreenWidth()), 4)
            inJustDecodeBounds = false
            inPurgeable = true
            // RGB_565 uses 2 bytes per pixel and has no alpha.
            inPreferredConfig = Bitmap.Config.RGB_565
            // The second pass opens a fresh stream, because the first was read and closed.
            bitmap = contentResolver.openInputStream(imgUri)?.use { BitmapFactory.decodeStream(it, null, this) }
        }
        return bitmap
    }

    @JvmStatic
    fun decodeRotatedBitmap(context: Context, uriWithoutCrop: Uri, uriStr: String?, targetWidth: Int) : Bitmap? {

        // get exif to get image's right orientation
        var exif: ExifInterface? = null
        // use uri path first
        uriStr?.run {
            // With a path string, EXIF is read straight from the file.
            exif = ExifInterface(this)
        } ?: apply {//use input stream parsing
            // use inputStream to instantiate a new Exif object
            var inputStream: InputStream? = null
            try {
                // Otherwise EXIF comes from the content stream; a missing file leaves exif null,
                // so rotate stays 0.
                inputStream = context.contentResolver.openInputStream(uriWithoutCrop)
                inputStream?.use {
                    exif = ExifInterface(it)
                }
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            }
        }

        // get rotate degree
        var rotate = 0
        exif?.apply {
            // Only the three pure rotations are mapped; flipped or transposed orientations give 0.
            val orientation = getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
            rotate = when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> 90
                ExifInterface.ORIENTATION_ROTATE_180 -> 180
                ExifInterface.ORIENTATION_ROTATE_270 -> 270
                else -> 0
            }
        }

        //decode bitmap
        var bitmap: Bitmap? = null
        try {
            // A FileNotFoundException while decoding is caught, leaving bitmap null.
            bitmap = decodeSampledBitmap(context, uriWithoutCrop, targetWidth)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }

        // rotate it
        return if (rotate == 0) {
            bitmap
        } else {
            bitmap?.run {
                //get rotate matrix
                val matrix = Matrix()
                matrix.postRotate(rotate.toFloat())
                // Builds a new bitmap; for 90 and 270 degrees its width and height are swapped,
                // and filter=true smooths the resampling.
                Bitmap.createBitmap(this, 0, 0, width, height, matrix, true)
            } ?: bitmap
        }
    }

    @JvmStatic
    fun getPathFromUri(uri: Uri): String? {
        val context = ContextProvider.appContext
        // Without an application context, no provider lookup is tried.
        val path = if (context == null) {
            uri.path
        } else {
            try {
                // Any exception during resolution, such as a malformed document id, falls back to
                // the raw URI path.
                resolveDocumentPath(context, uri)
            } catch (e: Exception) {
                uri.path
            }
        }
        // a missing path yields an empty name, a path without '/' yields null
        val dividerIndex = path?.lastIndexOf('/') ?: 0
        return if (dividerIndex != -1) {
            // For "/sdcard/a.jpg" the last slash is at index 7, so the result is "a.jpg".
            path?.substring(dividerIndex + 1) ?: ""
        } else {
            null
        }
    }

    /**
     * Returns null for document URIs from other authorities and for schemes other than content and
     * file.
     */
    @JvmStatic
    fun resolveDocumentPath(context: Context, uri: Uri): String? {
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // DocumentProvider
            if ("com.android.externalstorage.documents" == uri.authority) {
                // ExternalStorageProvider
                val split = DocumentsContract.getDocumentId(uri).split(":").toTypedArray()
                // Ids look like "primary:DCIM/a.jpg": the part before the colon names the volume
                // and the rest is the relative path; an id with no colon makes split[1] throw.
                val type = split[0]
                return if ("primary".equals(type, ignoreCase = true)) {
                    // The primary volume maps to the external storage root, and other volumes to
                    // /storage/<volume id>.
                    Environment.getExternalStorageDirectory().toString() + "/" + split[1]
                } else {
                    "/storage/" + split[0] + "/" + split[1]
                }

            } else if ("com.android.providers.downloads.documents" == uri.authority) {
                // DownloadsProvider
                val id = DocumentsContract.getDocumentId(uri)
                // toLong requires a numeric id; any other id throws NumberFormatException, which
                // getPathFromUri catches.
                val contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), id.toLong())
                return queryDataColumn(context, contentUri, null, null)

            } else if ("com.android.providers.media.documents" == uri.authority) {
                // MediaProvider
                val split = DocumentsContract.getDocumentId(uri).split(":").toTypedArray()
                val type = split[0]

                // An unknown type gives a null URI, which queryDataColumn turns into null.
                val contentUri = when (type) {
                    "image" -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    "video" -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    "audio" -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                    else -> null
                }

                val selection = "_id=?"
                // For "image:42" this queries the images table with _id=? bound to "42".
                val selectionArgs = arrayOf(split[1])

                return queryDataColumn(context, contentUri, selection, selectionArgs)
            }
        } else if ("content".equals(uri.scheme, ignoreCase = true)) {
            // Other content URIs are queried directly for their DATA column.
            return queryDataColumn(context, uri, null, null)

        } else if ("file".equals(uri.scheme, ignoreCase = true)) {
            return uri.path
        }
        return null
    }
}
