package app.random

/**
 * Checks that [from] is less than [until].
 * If this is not the case throws an IllegalArgumentException.
 */
fun checkRangeInt(from: Int, until: Int) {
    // Equal bounds also fail, because until is exclusive.
    require(until > from) { rangeEmptyMessage(from, until) }
}

/**
 * Checks that [from] is less than [until].
 * If this is not the case throws an IllegalArgumentException.
 */
fun checkRangeLong(from: Long, until: Long) {
    require(until > from) { rangeEmptyMessage(from, until) }
}

/**
 * Checks that [from] is less than [until].
 * If this is not the case throws an IllegalArgumentException.
 */
fun checkRangeDouble(from: Double, until: Double) {
    // A NaN bound also fails, since every comparison with NaN is false.
    require(until > from) { rangeEmptyMessage(from, until) }
}

/**
 * Generates a message for an IllegalArgumentException that is thrown when a range with no elements is being used.
 */
fun rangeEmptyMessage(from: Any, until: Any): String =
    "Random range is empty: [$from, $until)."

/**
 * Returns the position (0-based) of the most significant bit that is set to 1.
 *
 * If this integer has only zero bits, returns -1.
 * @suppress
 */
fun Int.floorLog2(): Int = 31 - this.countLeadingZeroBits()

/**
 * Takes the high bits of this integer.
 * @param bitCount Specifies how many bits to take, from 0 to 32 (inclusive).
 * @suppress
 */
fun Int.takeHighBits(bitCount: Int): Int = ushr(32 - bitCount) and (-bitCount).shr(31)
