package io.aida.plato.util

import android.content.Context
import com.koushikdutta.ion.Ion
import com.koushikdutta.ion.builder.Builders
import com.koushikdutta.ion.builder.LoadBuilder
import io.aida.plato.AppHelper
import io.aida.plato.Level

/** File downloads through Ion; paths without a scheme are on the backend. */
object Downloads {
    @JvmStatic
    fun request(context: Context?, level: Level, headers: Map<String, String>?): Downloader = Downloader(Ion.with(context!!))

    /** The URL itself, or a path resolved against the backend's address. */
    @JvmStatic
    fun url(url: String): String = if (url.contains("://")) url else AppHelper.AppSettings.serverUrl + url

    class Downloader(private val builder: LoadBuilder<Builders.Any.B>) {
        fun load(url: String): Builders.Any.B = builder.load(url(url))
    }
}
