/*
 * Typed room-join options: roomId, userId and token are required and non-null, while the publish
 * and subscribe switches and the subscribed audio user stay null when omitted.
 */
package uts.sdk.modules.lyRtcVolcengine

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class JoinRoomOptions(
    @JsonNotNull
    open var roomId: String,
    @JsonNotNull
    open var userId: String,
    @JsonNotNull
    open var token: String,
    open var publishAudio: Boolean? = null,
    open var subscribeAudio: Boolean? = null,
    open var subscribeAudioUserId: String? = null,
    open var publishVideo: Boolean? = null,
    open var subscribeVideo: Boolean? = null
) : UTSObject() {
}
