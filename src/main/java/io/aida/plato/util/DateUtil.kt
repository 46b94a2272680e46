package io.aida.plato.util

object DateUtil {
    @JvmStatic
    fun secondsSinceEpoch(): Long = System.currentTimeMillis() / 1000
}
