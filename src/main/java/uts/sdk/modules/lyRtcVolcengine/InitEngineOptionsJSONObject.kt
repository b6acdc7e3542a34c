/*
 * JSON-object form of init options; reading appId before assignment throws.
 */
package uts.sdk.modules.lyRtcVolcengine

import io.dcloud.uts.UTSJSONObject

open class InitEngineOptionsJSONObject : UTSJSONObject() {
    lateinit open var appId: String
}
