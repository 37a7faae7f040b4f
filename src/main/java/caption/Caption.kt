package caption

/** One caption of a subtitle file: start and end in ms, and its text. */
class Caption(val startTime: Long, val endTime: Long, val text: String?)
