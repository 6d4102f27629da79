/*
 * One process-wide ratio value, 16 until the camera screen sets it.
 */
package camera

/** The camera preview's aspect, as the camera screen bound it: 16 for 16:9, 4 for 4:3. */
object CameraConfig {
    var ratio: Int = 16
}
