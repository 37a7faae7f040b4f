/*
 * Immutable; time() truncates toward zero, so a start of 12.3456 s gives 12345 ms.
 */
package model

/** A chapter of the video: its title and start in seconds. */
class Chapter(val title: String, val startTime: Double) : java.io.Serializable {
    fun title(): String = title

    /** Start in milliseconds. */
    fun time(): Long = (startTime * 1000).toLong()
}
