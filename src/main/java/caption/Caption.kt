package caption

/** One caption of a subtitle file: its start in ms, and its text. */
class Caption(val startTime: Long, val text: String?)
