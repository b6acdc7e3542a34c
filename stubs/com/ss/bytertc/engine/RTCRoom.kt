// Stand-in of the RTC SDK's room and its service: it records what each call was given in public
// properties, and reports the join to the handler that it was given.
package com.ss.bytertc.engine

import com.ss.bytertc.engine.handler.IRTCRoomEventHandler
import com.ss.bytertc.engine.type.ChannelProfile
import com.ss.bytertc.engine.type.MessageConfig
import com.ss.bytertc.engine.type.SubtitleConfig

class UserInfo(val uid: String, val extraInfo: String)

class RTCRoomConfig(
    val channelProfile: ChannelProfile,
    val publishAudio: Boolean,
    val publishVideo: Boolean,
    val subscribeAudio: Boolean,
    val subscribeVideo: Boolean
)

class RTCRoom(val roomId: String) {
    var handler: IRTCRoomEventHandler? = null
    var token: String? = null
    var userInfo: UserInfo? = null
    var visible = false
    var config: RTCRoomConfig? = null
    var joined = false
    var destroyed = false
    val subscribedStreams = mutableListOf<String>()
    var subtitleConfig: SubtitleConfig? = null
    /** Each sent message: the user, the bytes and the config. */
    val sentMessages = mutableListOf<Triple<String, ByteArray, MessageConfig>>()

    fun setRTCRoomEventHandler(handler: IRTCRoomEventHandler) { this.handler = handler }

    fun joinRoom(token: String, userInfo: UserInfo, visible: Boolean, config: RTCRoomConfig): Int {
        this.token = token
        this.userInfo = userInfo
        this.visible = visible
        this.config = config
        joined = true
        handler?.onRoomStateChanged(roomId, userInfo.uid, 0, "")
        return 0
    }

    fun leaveRoom() { joined = false }

    fun destroy() {
        joined = false
        destroyed = true
    }

    /** 0 while joined, a negative code otherwise. */
    fun subscribeStreamAudio(streamId: String, subscribe: Boolean): Int {
        if (!joined) return -1
        subscribedStreams.add(streamId)
        return 0
    }

    fun updateToken(token: String) { this.token = token }

    fun startSubtitle(config: SubtitleConfig) { subtitleConfig = config }

    fun stopSubtitle() { subtitleConfig = null }

    /** Returns the new message's id. */
    fun sendUserBinaryMessage(uid: String, message: ByteArray, config: MessageConfig): Long {
        sentMessages.add(Triple(uid, message, config))
        return sentMessages.size.toLong()
    }
}
