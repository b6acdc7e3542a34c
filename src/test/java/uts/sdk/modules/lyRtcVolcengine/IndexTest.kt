/*
 * Drives the plugin's page-facing functions under Robolectric and checks two things: the RtcEvent
 * objects a registered callback collects, and the state that RTCEngine and RTCRoom record in their
 * public properties. JUnit builds a new instance for each test, so events starts empty every time,
 * and clean() tears down any engine or room left by an earlier test before registering this
 * instance's listener. Remote activity is simulated by calling the handlers stored on the engine
 * and room directly, so those helpers need init() or join() first. The first group of tests takes
 * one job each; the second checks the rules those jobs rely on.
 */
package uts.sdk.modules.lyRtcVolcengine

import android.app.Activity
import android.util.Base64
import com.ss.bytertc.engine.RTCEngine
import com.ss.bytertc.engine.UserInfo
import com.ss.bytertc.engine.data.AudioPropertiesInfo
import com.ss.bytertc.engine.data.AudioRoute
import com.ss.bytertc.engine.data.LocalAudioPropertiesInfo
import com.ss.bytertc.engine.data.RemoteAudioPropertiesInfo
import com.ss.bytertc.engine.data.StreamInfo
import com.ss.bytertc.engine.type.AudioScenarioType
import com.ss.bytertc.engine.type.MessageConfig
import com.ss.bytertc.engine.type.SubtitleMessage
import com.ss.bytertc.engine.type.SubtitleMode
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import java.nio.ByteBuffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Calls the plugin as a page does; the remote side is played through the handlers the stand-ins hold. */
@RunWith(RobolectricTestRunner::class)
class IndexTest {
    private val events = mutableListOf<RtcEvent>()
    /**
     * Takes the first argument of each call as the event. theSameCallbackReusesItsWrapper relies
     * on clean() registering this same instance.
     */
    private val listener = UTSCallback { events.add(it[0] as RtcEvent) }

    @Before
    fun clean() {
        // Tearing down first drops any engine or room from an earlier test. Registering the
        // listener last means events from that teardown never reach this test's list.
        destroyEngineByJs()
        // With no Activity, init() must fall back to the application context, which startEngine
        // checks; pageActivityIsPreferred sets one again to test the other branch.
        UTSAndroid.activity = null
        onRtcEventByJs(listener)
    }

    /**
     * Tests usually follow this with single(), which also fails when the event fired more than
     * once.
     */
    private fun of(type: String) = events.filter { it.type == type }
    /**
     * The !! makes a test fail at once when no engine or room exists, instead of asserting on
     * stale state.
     */
    private fun engine() = RTCEngine.engine!!
    private fun room() = rtcRoom!!
    /**
     * block runs after the three required fields are set, so a test can override any of them, for
     * example roomId = "" in joinRoomRefusals.
     */
    private fun enter(block: JoinRoomOptionsJSONObject.() -> Unit = {}) = joinRoomByJs(JoinRoomOptionsJSONObject().apply {
        roomId = "r1"; userId = "u1"; token = "t1"; block()
    })
    private fun init(id: String = "app") = initEngineByJs(InitEngineOptionsJSONObject().apply { appId = id })
    /**
     * ai becomes subscribeAudioUserId; the default null leaves no target, as
     * targetPendingUntilItPublishes needs.
     */
    private fun join(ai: String? = null) { init(); enter { subscribeAudioUserId = ai } }
    /**
     * Plays a remote user uid starting (or, with on = false, stopping) audio on streamId through
     * the room's handler.
     */
    private fun publish(streamId: String, uid: String, on: Boolean = true) =
        room().handler!!.onUserPublishStreamAudio(streamId, StreamInfo(uid), on)
    private fun volume(v: Int) = AudioPropertiesInfo(v)
    /**
     * Every remote entry reports linear volume 3; only the user id varies.
     */
    private fun remote(uid: String) = RemoteAudioPropertiesInfo(StreamInfo(uid), volume(3))

    // One test a job

    @Test
    fun listenForEvents() {
        // Works with no engine or room, so it shows the listener is live right after clean().
        updateTokenByJs("t")
        assertEquals(listOf("updateToken"), of("log").map { it.message })
    }

    @Test
    fun startEngine() {
        init()
        assertEquals(true, of("engineReady").single().success)
        assertEquals(AudioScenarioType.AICLIENT, engine().scenario)
        assertEquals(200, engine().audioPropertiesConfig!!.interval)
        // clean() cleared the Activity, so the engine must hold the Robolectric Application.
        assertSame(RuntimeEnvironment.getApplication(), engine().config.context)
    }

    @Test
    fun joinRoom() {
        join()
        val ev = of("roomStateChanged").single()
        // State 0 is what RTCRoom.joinRoom passes to onRoomStateChanged.
        assertEquals(listOf("r1", "u1", 0), listOf(ev.roomId, ev.userId, ev.state))
        assertTrue(engine().capturing && room().joined)
        assertEquals("t1", room().token)
        val first = room()
        // Joining while already in a room must destroy and leave the first room and replace
        // rtcRoom with a new joined one.
        enter { roomId = "r2" }
        assertTrue(first.destroyed && !first.joined && room().joined)
    }

    @Test
    fun seeWhoIsInTheRoom() {
        join()
        room().handler!!.onUserJoined(UserInfo("ai_1", ""))
        // Reason 2 surfaces as the event's state field.
        room().handler!!.onUserLeave("ai_1", 2)
        assertEquals("ai_1", of("userJoined").single().userId)
        assertEquals(2, of("userLeave").single().state)
    }

    @Test
    fun hearTheAgent() {
        join("ai_1")
        // Because ai_1 was named at join, its publish must subscribe s1 without any call to
        // subscribeRemoteAudioByJs. RTCRoom records s1 only because the room is joined; otherwise
        // it returns -1.
        publish("s1", "ai_1")
        assertEquals(true, of("remoteAudioPublished").single().published)
        val ev = of("remoteAudioSubscription").single()
        assertEquals(listOf(true, "ai_1", "s1"), listOf(ev.success, ev.userId, ev.streamId))
        assertEquals(listOf("s1"), room().subscribedStreams)
    }

    @Test
    fun muteAndRouteAudio() {
        init()
        muteAudioCaptureByJs(true)
        setSpeakerByJs(true)
        assertTrue(engine().captureMuted)
        assertEquals(AudioRoute.AUDIO_ROUTE_SPEAKERPHONE, engine().audioRoute)
    }

    @Test
    fun keepTheTokenFresh() {
        join()
        room().handler!!.onTokenWillExpire()
        updateTokenByJs("t2")
        // Exactly one tokenWillExpire event is expected, and the new token must reach the room.
        assertEquals(1, of("tokenWillExpire").size)
        assertEquals("t2", room().token)
    }

    @Test
    fun subtitles() {
        join()
        // Mode 1 selects translation; any other value, including unset, gives recognition (see
        // subtitleModesOtherThanOneAreRecognition).
        startSubtitleByJs(SubtitleOptionsJSONObject().apply { mode = 1; targetLanguage = "en" })
        assertEquals(SubtitleMode.SUBTITLE_MODE_TRANSLATION, room().subtitleConfig!!.mode)
        assertEquals("en", room().subtitleConfig!!.targetLanguage)
        room().handler!!.onSubtitleMessageReceived(arrayOf(SubtitleMessage("ai", "hi", true, 3)))
        val ev = of("subtitle").single()
        assertEquals(listOf("ai", "hi", true, 3), listOf(ev.userId, ev.text, ev.definite, ev.sequence))
        stopSubtitleByJs()
        assertNull(room().subtitleConfig)
    }

    @Test
    fun interruptTheAgent() {
        join()
        interruptAIByJs("ai_1")
        // single() also proves exactly one message was sent; RTCRoom keeps each as a Triple.
        val (uid, bytes, config) = room().sentMessages.single()
        assertEquals("ai_1", uid)
        assertEquals("Y3RybAAAABd7IkNvbW1hbmQiOiJpbnRlcnJ1cHQifQ==", Base64.encodeToString(bytes, Base64.NO_WRAP))
        assertEquals(MessageConfig.RELIABLE_ORDERED, config)
    }

    @Test
    fun messagesFromTheAgentAreTheBytesLeftInTheBuffer() {
        join()
        // get() moves the position past the 9, so the event must encode only the three remaining
        // bytes, not the whole backing array.
        val buffer = ByteBuffer.wrap(byteArrayOf(9, 1, 2, 3)).apply { get() }
        room().handler!!.onRoomBinaryMessageReceived("ai", buffer)
        val ev = of("roomBinaryMessage").single()
        assertEquals(listOf("ai", "AQID"), listOf(ev.userId, ev.binaryBase64))
    }

    @Test
    fun volumeAndEngineErrors() {
        init()
        engine().handler.onLocalAudioPropertiesReport(
            arrayOf(LocalAudioPropertiesInfo(volume(5)), LocalAudioPropertiesInfo(volume(9))))
        engine().handler.onRemoteAudioPropertiesReport(arrayOf(remote("a"), remote("b")), 6)
        engine().handler.onError(1001)
        // Of the two local entries only the first, volume 5, yields an event; the 9 is dropped.
        // Each remote entry yields its own event.
        assertEquals(listOf<Number?>(5), of("localAudioProperties").map { it.volume })
        assertEquals(listOf("a", "b"), of("remoteAudioProperties").map { it.userId })
        assertEquals(1001, of("error").single().errorCode)
    }

    @Test
    fun leaveRoom() {
        join("ai_1")
        val room = room()
        leaveRoomByJs()
        // Leaving must stop capture, leave and destroy the room, clear rtcRoom and reset the
        // target user id to the empty string.
        assertFalse(engine().capturing || room.joined)
        assertTrue(room.destroyed)
        assertNull(rtcRoom)
        assertEquals("", targetRemoteAudioUserId)
    }

    @Test
    fun shutDown() {
        join()
        val room = room()
        destroyEngineByJs()
        assertTrue(room.destroyed)
        assertNull(RTCEngine.engine)
        events.clear()
        // The same call that logs in listenForEvents must now produce nothing, so destroying drops
        // the listener; leaveRoomKeepsTheListener shows that leaving does not.
        updateTokenByJs("t")
        assertTrue(events.isEmpty())
    }

    // The rules that the jobs rest on

    @Test
    fun describeEngineConfigCheckCodes() {
        // Each description is cut at the full-width parenthesis, so only the leading text is
        // compared; code 7 has no named case and gets the unknown text.
        val texts = listOf(0, 1, 2, 3, 7).map { describeEngineConfigCheck(it).substringBefore('（') }
        assertEquals(listOf("valid", "invalid appId", "invalid native lib path", "invalid context", "unknown code=7"), texts)
    }

    @Test
    fun blankAppIdIsRefused() {
        // A lone space is blank to EngineConfigCheck (isNullOrBlank), which returns 1, so no
        // engine is kept and engineReady reports failure.
        init(" ")
        val ev = of("engineReady").single()
        assertEquals(false, ev.success)
        assertTrue(ev.message!!.startsWith("EngineConfigCheck: invalid appId"))
        assertNull(RTCEngine.engine)
    }

    @Test
    fun pageActivityIsPreferred() {
        // The Activity is built but not set up, and it must still win over the application
        // context.
        UTSAndroid.activity = Robolectric.buildActivity(Activity::class.java).get()
        init()
        assertSame(UTSAndroid.activity, engine().config.context)
    }

    @Test
    fun joinRoomRefusals() {
        // enter() before init() fails for lack of an engine. After init(), a blank roomId makes
        // createRTCRoom return null. The test expects both errors in that order, and no room kept.
        enter()
        init()
        enter { roomId = "" }
        assertEquals(listOf("engine not ready", "createRTCRoom failed"), of("error").map { it.message })
        assertNull(rtcRoom)
    }

    @Test
    fun joinRoomDefaults() {
        // A lambda, so each call reads the room current at that moment.
        val flags = { room().config!!.run { listOf(publishAudio, subscribeAudio, publishVideo, subscribeVideo) } }
        join()
        // Defaults: audio is published and subscribed, video neither.
        assertEquals(listOf(true, true, false, false), flags())
        leaveRoomByJs()
        enter { publishAudio = false; subscribeAudio = false; publishVideo = true; subscribeVideo = true }
        assertEquals(listOf(false, false, true, true), flags())
        // The test expects capture to stay off after the leave, because this join publishes no
        // audio.
        assertFalse(engine().capturing)
    }

    @Test
    fun targetMatchedByStreamIdAndOtherStreamsIgnored() {
        // The target "s2" is matched against stream ids too: s1 by "other" is ignored, while s2 by
        // "ai" is subscribed even though no user is named "s2".
        join("s2")
        publish("s1", "other")
        assertTrue(of("remoteAudioSubscription").isEmpty())
        publish("s2", "ai")
        assertEquals(listOf("s2"), room().subscribedStreams)
    }

    @Test
    fun targetPendingUntilItPublishes() {
        join()
        // Naming a target before it publishes subscribes nothing; ai's later publish on s1 then
        // does.
        subscribeRemoteAudioByJs("ai")
        assertTrue(room().subscribedStreams.isEmpty())
        publish("s1", "ai")
        assertEquals(listOf("s1"), room().subscribedStreams)
    }

    @Test
    fun onlyTheRecordedStreamsUnpublishClearsIt() {
        join()
        publish("s1", "ai")
        // Another user's unpublish must not erase ai's recorded s1, so the following subscribe
        // uses s1.
        publish("s2", "other", false)
        subscribeRemoteAudioByJs("ai")
        assertEquals(listOf("s1"), room().subscribedStreams)
        // Once ai unpublishes s1, subscribing again must add nothing, leaving the list at its one
        // entry.
        publish("s1", "ai", false)
        subscribeRemoteAudioByJs("ai")
        assertEquals(listOf("s1"), room().subscribedStreams)
    }

    @Test
    fun subtitleModesOtherThanOneAreRecognition() {
        join()
        startSubtitleByJs(SubtitleOptionsJSONObject().apply { mode = 2 })
        assertEquals(SubtitleMode.SUBTITLE_MODE_RECOGINTE, room().subtitleConfig!!.mode)
        // An unset mode gives recognition too, and an unset targetLanguage becomes the empty
        // string.
        startSubtitleByJs(SubtitleOptionsJSONObject())
        assertEquals(SubtitleMode.SUBTITLE_MODE_RECOGINTE, room().subtitleConfig!!.mode)
        assertEquals("", room().subtitleConfig!!.targetLanguage)
    }

    @Test
    fun emptyLocalReportSendsNothing() {
        init()
        // An empty array must yield no event at all.
        engine().handler.onLocalAudioPropertiesReport(arrayOf())
        assertTrue(of("localAudioProperties").isEmpty())
    }

    @Test
    fun remoteReportIsLoggedOnceAJoin() {
        join()
        // Two reports in one join, then one after rejoining, must give two log lines: a repeat
        // within one join is not logged, and a new join logs again.
        repeat(2) { engine().handler.onRemoteAudioPropertiesReport(arrayOf(remote("a")), 3) }
        leaveRoomByJs()
        enter()
        engine().handler.onRemoteAudioPropertiesReport(arrayOf(remote("a")), 3)
        assertEquals(2, of("log").count { it.message!!.contains("remoteAudioProperties") })
    }

    @Test
    fun speakerOffIsTheEarpiece() {
        init()
        // false means the earpiece, not merely "not the speaker".
        setSpeakerByJs(false)
        assertEquals(AudioRoute.AUDIO_ROUTE_EARPIECE, engine().audioRoute)
    }

    @Test
    fun theLastRegistrationWins() {
        val other = mutableListOf<Any?>()
        // A second registration replaces the first, so the listener from clean() gets nothing.
        onRtcEventByJs(UTSCallback { other.add(it[0]) })
        updateTokenByJs("t")
        assertTrue(events.isEmpty())
        assertEquals(1, other.size)
    }

    @Test
    fun theSameCallbackReusesItsWrapper() {
        // fnJS is filled when clean() registers the listener. Registering the same callback again
        // must keep that object, and eventCallback must be the same object.
        val wrapper = listener.fnJS
        onRtcEventByJs(listener)
        assertSame(wrapper, listener.fnJS)
        assertSame(wrapper, eventCallback)
    }

    @Test
    fun leaveRoomKeepsTheListener() {
        join()
        // Unlike destroyEngineByJs in shutDown, leaving keeps the callback, so updateToken still
        // yields its one log event.
        leaveRoomByJs()
        events.clear()
        updateTokenByJs("t")
        assertEquals(1, events.size)
    }
}
