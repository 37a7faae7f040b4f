/*
 * A single-method callback that receives width, height and the pixel aspect ratio.
 */
package playback;

/** Gets the video size whenever it changes. */
public interface SizeListener {
    void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio);
}
