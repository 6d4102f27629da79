/*
 * Writes a byte array to a file, replacing its contents, and closes the stream whether or not the
 * write succeeds.
 */
package io

import app.util.CommonUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

open class FileBytes : IoBase() {

    companion object {

        @JvmStatic
        @Throws(IOException::class)
        fun writeBytes(file: File, bytes: ByteArray) {
            val output = FileOutputStream(file)
            // Holds the write error, if any, so it can be passed to closeQuietly; the error itself
            // is rethrown unchanged.
            var failure: Throwable? = null

            try {
                output.write(bytes)
            } catch (throwable: Throwable) {
                failure = throwable
                throw throwable
            } finally {
                CommonUtils.closeQuietly(output, failure)
            }

        }
    }
}
