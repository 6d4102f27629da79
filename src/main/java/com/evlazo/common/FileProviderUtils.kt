/*
 * Builds a Uri for a file: a FileProvider content URI on Android N and later, and a plain file URI
 * before that.
 */
package com.evlazo.common

import android.content.Context
import android.net.Uri
import android.os.Build

import androidx.core.content.FileProvider

import java.io.File

object FileProviderUtils {
    @JvmField
    val authority: String = "${ContextProvider.appContext?.packageName}.fileprovider"

    @JvmStatic
    fun createFileUri(context: Context, auth: String?, file: File?): Uri? {
        file?: return null

        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // A null auth falls back to the package-based authority above.
            FileProvider.getUriForFile(context, auth?: authority, file)
        } else {
            Uri.fromFile(file)
        }
    }
}
