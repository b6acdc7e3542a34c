package uts.sdk.modules.lyRtcVolcengine

import android.app.Activity
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The start: does the uni-app host's part, then calls what a page calls and prints each event on
 * one line. It asserts nothing. mvn -q test -Dtest=ExamplePage -DappId=… -DroomId=… -DuserId=…
 * -Dtoken=… -DaiUserId=…
 */
@RunWith(RobolectricTestRunner::class)
class ExamplePage {
    private fun arg(name: String) = System.getProperty(name) ?: ""

    @Test
    fun run() {
        UTSAndroid.activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        onRtcEventByJs(UTSCallback { args ->
            val ev = args[0] as RtcEvent
            println(RtcEvent::class.java.declaredFields.mapNotNull { f ->
                f.isAccessible = true
                f.get(ev)?.let { f.name + "=" + it }
            }.joinToString(" "))
        })
        initEngineByJs(InitEngineOptionsJSONObject().apply { appId = arg("appId") })
        joinRoomByJs(JoinRoomOptionsJSONObject().apply {
            roomId = arg("roomId")
            userId = arg("userId")
            token = arg("token")
            subscribeAudioUserId = arg("aiUserId")
        })
        muteAudioCaptureByJs(false)
        setSpeakerByJs(true)
        updateTokenByJs(arg("token"))
        subscribeRemoteAudioByJs(arg("aiUserId"))
        startSubtitleByJs(SubtitleOptionsJSONObject())
        interruptAIByJs(arg("aiUserId"))
        stopSubtitleByJs()
        leaveRoomByJs()
        destroyEngineByJs()
    }
}
