// Stand-in of the Volcengine RTC Android SDK and its service: it records what each call set in public
// properties, so that a run can read the result and play the remote side through the handler.
package com.ss.bytertc.engine

import com.ss.bytertc.engine.data.AudioPropertiesConfig
import com.ss.bytertc.engine.data.AudioRoute
import com.ss.bytertc.engine.data.EngineConfig
import com.ss.bytertc.engine.handler.IRTCEngineEventHandler
import com.ss.bytertc.engine.type.AudioScenarioType

class RTCEngine private constructor(val config: EngineConfig, val handler: IRTCEngineEventHandler) {
    var scenario: AudioScenarioType? = null
    var audioPropertiesConfig: AudioPropertiesConfig? = null
    var capturing = false
    var captureMuted = false
    var audioRoute: AudioRoute? = null

    fun createRTCRoom(roomId: String): RTCRoom? = if (roomId.isBlank()) null else RTCRoom(roomId)

    fun setAudioScenario(type: AudioScenarioType) { scenario = type }

    fun enableAudioPropertiesReport(config: AudioPropertiesConfig) { audioPropertiesConfig = config }

    fun startAudioCapture() { capturing = true }

    fun stopAudioCapture() { capturing = false }

    fun muteAudioCapture(mute: Boolean) { captureMuted = mute }

    fun setDefaultAudioRoute(route: AudioRoute) { audioRoute = route }

    companion object {
        /** The one engine, null when none is made. */
        var engine: RTCEngine? = null

        fun createRTCEngine(config: EngineConfig, handler: IRTCEngineEventHandler): RTCEngine? {
            engine = RTCEngine(config, handler)
            return engine
        }

        fun destroyRTCEngine() { engine = null }
    }
}
