/*
 * Typed engine-init options holding the required appId, kept non-null in JSON.
 */
package uts.sdk.modules.lyRtcVolcengine

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class InitEngineOptions(
    @JsonNotNull
    open var appId: String
) : UTSObject() {
}
