package app.net.common.util

import kotlin.random.Random

object RandomIndex {
    /** Uniform over 0 until size. */
    fun nextIndex(size: Int) = Random.nextInt(size)
}
