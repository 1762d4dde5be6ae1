// Stand-in for the maker's utilities.
package rs.lib.util

object RandomUtil {
    fun range(min: Float, max: Float) = min + Math.random().toFloat() * (max - min)
}
