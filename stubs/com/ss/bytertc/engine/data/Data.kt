// Stand-in of the RTC SDK's data classes: only the members that the plugin uses.
package com.ss.bytertc.engine.data

import android.content.Context
import org.json.JSONObject

class EngineConfig {
    var context: Context? = null
    var appID: String? = null
    var parameters: JSONObject? = null
}

class AudioPropertiesConfig(val interval: Int, val enableSpectrum: Boolean, val enableVad: Boolean)

enum class AudioRoute { AUDIO_ROUTE_SPEAKERPHONE, AUDIO_ROUTE_EARPIECE }

class StreamInfo(val userId: String?)

class AudioPropertiesInfo(val linearVolume: Int)

class LocalAudioPropertiesInfo(val audioPropertiesInfo: AudioPropertiesInfo)

class RemoteAudioPropertiesInfo(val streamInfo: StreamInfo, val audioPropertiesInfo: AudioPropertiesInfo)
