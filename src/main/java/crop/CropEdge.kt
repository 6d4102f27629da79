/*
 * Each constant is a single process-wide object, so every crop box shares these coordinates.
 */
package crop

/** The four edges of the crop box; each holds its current coordinate in view pixels. */
enum class CropEdge {
    LEFT, TOP, RIGHT, BOTTOM;

    var coordinate: Float = 0f
}
