// Stand-in of the uni-app UTS runtime (io.dcloud.uts), the host that loads this plugin: only what
// the plugin uses, so that it builds and runs here.
package io.dcloud.uts

import android.app.Activity
import android.app.ActivityThread
import android.content.Context

annotation class JsonNotNull

open class UTSObject

open class UTSJSONObject

class UTSArray<T>(private val items: List<T>) {
    val length: Number get() = items.size
    operator fun get(index: Int): T = items[index]
}

fun <T> _uA(vararg items: T): UTSArray<T> = UTSArray(items.toList())

operator fun Number.compareTo(other: Number): Int = toDouble().compareTo(other.toDouble())

/** As in JavaScript, a whole number prints without a fraction. */
fun Number.toString(radix: Number): String {
    val d = toDouble()
    return if (d % 1.0 == 0.0) java.lang.Long.toString(d.toLong(), radix.toInt()) else d.toString()
}

fun numberEquals(a: Number, b: Number): Boolean = a.toDouble() == b.toDouble()

object console {
    fun log(vararg args: Any?) = println(args.joinToString(" "))
}

/** A page's JS function; fnJS is the wrapper the plugin keeps for it. */
open class UTSCallback(private val body: (Array<out Any?>) -> Any?) {
    var fnJS: Any? = null
    fun invoke(vararg args: Any?): Any? = body(args)
}

object UTSAndroid {
    /** The page's Activity, set by the host; null when there is none. */
    var activity: Activity? = null
    fun getUniActivity(): Activity? = activity
    fun getAppContext(): Context? = ActivityThread.currentApplication()
}
