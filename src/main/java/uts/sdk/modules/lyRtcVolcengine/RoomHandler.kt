/*
 * Receives room-level callbacks from the ByteRTC SDK, logs each one and forwards it as an RtcEvent
 * through emit. Room state, user joins and leaves, token expiry, subtitles and binary messages are
 * copied field by field into the event. Audio publish notices also update the shared
 * publishedRemoteAudioUserId and publishedRemoteAudioStreamId and call subscribeTargetRemoteAudio,
 * so those fields follow the latest published remote audio stream.
 */
package uts.sdk.modules.lyRtcVolcengine

import android.util.Base64

import com.ss.bytertc.engine.UserInfo
import com.ss.bytertc.engine.data.StreamInfo
import com.ss.bytertc.engine.handler.IRTCRoomEventHandler
import com.ss.bytertc.engine.type.SubtitleMessage

import java.nio.ByteBuffer

internal class RoomHandler : IRTCRoomEventHandler() {
    override fun onRoomStateChanged(roomId: String, uid: String, state: Int, extraInfo: String) {
        logMsg("onRoomStateChanged roomId=" + roomId + ", state=" + state + ", extra=" + extraInfo)
        emit(RtcEvent(
            type = "roomStateChanged",
            roomId = roomId,
            userId = uid,
            state = state,
            message = extraInfo
        ))
    }

    override fun onUserJoined(userInfo: UserInfo) {
        logMsg("onUserJoined userId=" + userInfo.uid + " (AI 智能体若进房，这里应出现 ai_ 开头的 uid)")
        emit(RtcEvent(type = "userJoined", userId = userInfo.uid))
    }

    override fun onUserLeave(uid: String, reason: Int) {
        logMsg("onUserLeave userId=" + uid + ", reason=" + reason)
        // The leave reason code is carried in the state field, because RtcEvent has no separate
        // reason field.
        emit(RtcEvent(type = "userLeave", userId = uid, state = reason))
    }

    // 远端发布音频流时记录并订阅该流；该流停止发布时清空记录
    override fun onUserPublishStreamAudio(streamId: String, info: StreamInfo, isPublish: Boolean) {
        val uid = info.userId
        logMsg("onUserPublishStreamAudio userId=" + uid + ", streamId=" + streamId + ", isPublish=" + isPublish)
        emit(RtcEvent(type = "remoteAudioPublished", userId = uid, streamId = streamId, published = isPublish))
        if (isPublish) {
            // A later publish overwrites this record, so only the most recently published stream
            // is kept.
            publishedRemoteAudioUserId = uid!!
            publishedRemoteAudioStreamId = streamId
            subscribeTargetRemoteAudio(streamId, uid)
        } else if (publishedRemoteAudioStreamId == streamId) {
            publishedRemoteAudioUserId = ""
            publishedRemoteAudioStreamId = ""
        }
    }

    override fun onTokenWillExpire() {
        logMsg("onTokenWillExpire")
        emit(RtcEvent(type = "tokenWillExpire"))
    }

    override fun onSubtitleMessageReceived(subtitles: Array<SubtitleMessage>) {
        logMsg("onSubtitleMessageReceived count=" + subtitles.size)
        // One event is emitted per subtitle entry, with definite and sequence passed through
        // unchanged.
        for (i in subtitles.indices) {
            val s = subtitles[i]
            logMsg("subtitle userId=" + s.userId + ", definite=" + s.definite + ", text=" + s.text)
            emit(
                RtcEvent(
                    type = "subtitle",
                    userId = s.userId,
                    text = s.text,
                    definite = s.definite,
                    sequence = s.sequence
                )
            )
        }
    }

    override fun onRoomBinaryMessageReceived(uid: String, message: ByteBuffer) {
        val remaining: Int = message.remaining()
        // Copying the remaining bytes moves the buffer position to its limit. Base64 without line
        // breaks lets the payload travel as a single string field.
        val bytes = ByteArray(remaining)
        message.get(bytes)
        val b64 = Base64.encodeToString(bytes, Base64.NO_WRAP)
        logMsg("onRoomBinaryMessageReceived userId=" + uid + ", bytes=" + remaining)
        emit(RtcEvent(
            type = "roomBinaryMessage",
            userId = uid,
            binaryBase64 = b64,
            messageType = "binary"
        ))
    }
}
