/*
 * Optional subtitle settings, a numeric mode and a target language, both nullable.
 */
package uts.sdk.modules.lyRtcVolcengine

import io.dcloud.uts.UTSObject

open class SubtitleOptions(
    open var mode: Number? = null,
    open var targetLanguage: String? = null
) : UTSObject() {
}
