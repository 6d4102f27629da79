package io

import java.io.ByteArrayOutputStream

/**
 * The buffer starts at size bytes and grows when writes go past it.
 */
class BufferExposingStream(size: Int) : ByteArrayOutputStream(size) {

    // Returns the internal buffer without copying; it may be longer than size().
    fun getBuffer(): ByteArray {
        return buf
    }

}
