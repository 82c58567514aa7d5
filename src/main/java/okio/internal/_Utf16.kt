package okio.internal

internal inline fun Int.isHighSurrogate(): Boolean =
    this in 0xD800..0xDBFF

internal inline fun Int.isLowSurrogate(): Boolean =
    this in 0xDC00..0xDFFF

/**
 * Covers both halves of a pair, since the high and low ranges are adjacent.
 */
internal inline fun Int.isSurrogate(): Boolean =
    this in 0xD800..0xDFFF

// Joins a UTF-16 surrogate pair into the code point it encodes.
internal inline fun combineSurrogates(high: Int, low: Int): Int =
    ((high and 0x3FF shl 10) or (low and 0x3FF)) + 0x10000
