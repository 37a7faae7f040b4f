// Stand-in for the Google Cast MediaSeekOptions: the position (ms) a seek asks the device for.
package media

class MediaSeekOptions private constructor(val position: Long) {
    class Builder {
        private var position = 0L

        fun setPosition(position: Long): Builder = apply { this.position = position }

        fun build() = MediaSeekOptions(position)
    }
}
