/*
 * A single flat event shape shared by both handlers: type names the event and is always required,
 * and each kind of event fills only the optional fields it needs, leaving the rest null.
 */
package uts.sdk.modules.lyRtcVolcengine

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class RtcEvent(
    @JsonNotNull
    open var type: String,
    open var success: Boolean? = null,
    open var roomId: String? = null,
    open var userId: String? = null,
    open var streamId: String? = null,
    open var state: Number? = null,
    open var errorCode: Number? = null,
    open var volume: Number? = null,
    open var text: String? = null,
    open var binaryBase64: String? = null,
    open var definite: Boolean? = null,
    open var sequence: Number? = null,
    open var messageType: String? = null,
    open var published: Boolean? = null,
    open var message: String? = null
) : UTSObject() {
}
