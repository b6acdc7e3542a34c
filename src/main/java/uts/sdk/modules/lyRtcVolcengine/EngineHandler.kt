/*
 * Receives engine-level callbacks from the ByteRTC SDK and turns each one into an RtcEvent handed
 * to emit, logging errors and the first remote audio report. Error codes are carried in both
 * errorCode and message, and volume reports are reduced to their linearVolume values.
 */
package uts.sdk.modules.lyRtcVolcengine

import com.ss.bytertc.engine.data.LocalAudioPropertiesInfo
import com.ss.bytertc.engine.data.RemoteAudioPropertiesInfo
import com.ss.bytertc.engine.handler.IRTCEngineEventHandler

internal class EngineHandler : IRTCEngineEventHandler() {
    override fun onError(err: Int) {
        logMsg("engine onError code=" + err)
        emit(RtcEvent(type = "error", errorCode = err, message = "RTC error " + err))
    }

    override fun onLocalAudioPropertiesReport(infos: Array<LocalAudioPropertiesInfo>) {
        // Only the first entry's linear volume is reported, and an empty array emits nothing.
        if (infos.size > 0) {
            val v = infos[0].audioPropertiesInfo.linearVolume
            emit(RtcEvent(type = "localAudioProperties", volume = v))
        }
    }

    override fun onRemoteAudioPropertiesReport(infos: Array<RemoteAudioPropertiesInfo>, totalVolume: Int) {
        // remoteAudioLogged is set here and reset by joinRoom, so only the first non-empty report
        // after each join is logged. Every report still emits one event per stream.
        if (!remoteAudioLogged && infos.size > 0) {
            remoteAudioLogged = true
            logMsg("首次收到远端(AI)音频 remoteAudioProperties，count=" + infos.size +
                ", totalVolume=" + totalVolume)
        }
        for (i in infos.indices) {
            val info = infos[i]
            // Each remote stream produces its own event tagged with that stream's userId, so one
            // report with three streams yields three events.
            emit(RtcEvent(
                type = "remoteAudioProperties",
                userId = info.streamInfo.userId,
                volume = info.audioPropertiesInfo.linearVolume
            ))
        }
    }
}
