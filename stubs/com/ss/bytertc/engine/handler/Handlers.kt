// Stand-in of the RTC SDK's event handlers: the callbacks that the plugin overrides, doing nothing
// by default.
package com.ss.bytertc.engine.handler

import com.ss.bytertc.engine.UserInfo
import com.ss.bytertc.engine.data.LocalAudioPropertiesInfo
import com.ss.bytertc.engine.data.RemoteAudioPropertiesInfo
import com.ss.bytertc.engine.data.StreamInfo
import com.ss.bytertc.engine.type.SubtitleMessage
import java.nio.ByteBuffer

abstract class IRTCEngineEventHandler {
    open fun onError(err: Int) {}
    open fun onLocalAudioPropertiesReport(infos: Array<LocalAudioPropertiesInfo>) {}
    open fun onRemoteAudioPropertiesReport(infos: Array<RemoteAudioPropertiesInfo>, totalVolume: Int) {}
}

abstract class IRTCRoomEventHandler {
    /**
     * Only onRoomStateChanged gets called in these stubs, by RTCRoom.joinRoom with state 0, while
     * the real SDK raises these callbacks on room events.
     */
    open fun onRoomStateChanged(roomId: String, uid: String, state: Int, extraInfo: String) {}
    open fun onUserJoined(userInfo: UserInfo) {}
    open fun onUserLeave(uid: String, reason: Int) {}
    open fun onUserPublishStreamAudio(streamId: String, info: StreamInfo, isPublish: Boolean) {}
    open fun onTokenWillExpire() {}
    open fun onSubtitleMessageReceived(subtitles: Array<SubtitleMessage>) {}
    open fun onRoomBinaryMessageReceived(uid: String, message: ByteBuffer) {}
}
