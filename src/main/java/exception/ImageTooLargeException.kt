package exception

/** The photo is over the search's upload limit. */
class ImageTooLargeException : Exception("image too large")
