/*
 * JSON-object form of the subtitle settings; both fields default to null.
 */
package uts.sdk.modules.lyRtcVolcengine

import io.dcloud.uts.UTSJSONObject

open class SubtitleOptionsJSONObject : UTSJSONObject() {
    open var mode: Number? = null
    open var targetLanguage: String? = null
}
