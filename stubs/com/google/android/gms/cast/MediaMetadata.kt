// Stand-in for the Google Cast MediaMetadata: the loaded item's text fields by key.
package com.google.android.gms.cast

class MediaMetadata {
    private val strings = HashMap<String, String>()

    fun putString(key: String, value: String) { strings[key] = value }

    fun getString(key: String): String? = strings[key]

    companion object {
        const val KEY_TITLE = "com.google.android.gms.cast.metadata.TITLE"
        const val KEY_SUBTITLE = "com.google.android.gms.cast.metadata.SUBTITLE"
    }
}
