// Stand-in for the Google Cast framework's ImageHints: the type and size of the image a view wants.
package com.google.android.gms.cast.framework.media

/**
 * Keeps none of its arguments; the Cast ImageHints returns them from getters.
 */
class ImageHints(type: Int, widthInPixels: Int, heightInPixels: Int)
