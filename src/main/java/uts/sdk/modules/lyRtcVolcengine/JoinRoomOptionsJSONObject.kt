/*
 * JSON-object form of the join options; reading roomId, userId or token before assignment throws,
 * while the optional switches default to null.
 */
package uts.sdk.modules.lyRtcVolcengine

import io.dcloud.uts.UTSJSONObject

open class JoinRoomOptionsJSONObject : UTSJSONObject() {
    lateinit open var roomId: String
    lateinit open var userId: String
    lateinit open var token: String
    open var publishAudio: Boolean? = null
    open var subscribeAudio: Boolean? = null
    open var subscribeAudioUserId: String? = null
    open var publishVideo: Boolean? = null
    open var subscribeVideo: Boolean? = null
}
