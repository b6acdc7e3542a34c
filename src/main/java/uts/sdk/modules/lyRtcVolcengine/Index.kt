/*
 * Wraps one RTC audio engine and one room for a JS front end. The ...ByJs functions turn option
 * objects into typed options and call the lambda-valued entry points, which act on the global
 * rtcEngine and rtcRoom. No entry point returns a result. Outcomes are reported through emit,
 * which passes RtcEvent objects to the single callback set by onRtcEvent, and logMsg both prints a
 * line and emits it. initEngine must succeed before joinRoom, since joinRoom creates its room from
 * rtcEngine. leaveRoom and destroyEngine tear down in reverse order and clear the remote-audio
 * target fields.
 */
package uts.sdk.modules.lyRtcVolcengine

import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.util.Base64

import com.ss.bytertc.engine.RTCEngine
import com.ss.bytertc.engine.RTCRoom
import com.ss.bytertc.engine.RTCRoomConfig
import com.ss.bytertc.engine.UserInfo
import com.ss.bytertc.engine.data.AudioPropertiesConfig
import com.ss.bytertc.engine.data.AudioRoute
import com.ss.bytertc.engine.data.EngineConfig
import com.ss.bytertc.engine.type.AudioScenarioType
import com.ss.bytertc.engine.type.ChannelProfile
import com.ss.bytertc.engine.type.MessageConfig
import com.ss.bytertc.engine.type.SubtitleConfig
import com.ss.bytertc.engine.type.SubtitleMode
import com.ss.bytertc.engine.utils.EngineConfigCheck

import io.dcloud.uts.UTSAndroid
import io.dcloud.uts._uA
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.console
import io.dcloud.uts.toString
import io.dcloud.uts.numberEquals
import io.dcloud.uts.compareTo

import org.json.JSONObject

/**
 * 火山引擎 RTC 音频引擎封装（Android）
 */
var eventCallback: ((RtcEvent) -> Unit)? = null

/**
 * With no callback registered, or after destroyEngine clears it, events are silently dropped.
 */
fun emit(ev: RtcEvent) {
  eventCallback?.invoke(ev)
}

/**
 * Every log line is also emitted as a "log" event, so the JS side sees the same trace as the
 * console.
 */
fun logMsg(msg: String) {
  console.log("[ly-rtc] " + msg);
  emit(RtcEvent(type = "log", message = msg));
}

/**
 * Maps the return code of EngineConfigCheck.checkValid to readable text; 0 to 3 have fixed
 * messages, so 2 yields the native-lib-path hint, and any other value gives "unknown code=N".
 */
fun describeEngineConfigCheck(code: Int): String {
  if (code == 0) {
    return "valid";
  }
  if (code == 1) {
    return "invalid appId（AppId 为空或格式无效，请核对火山 RTC 控制台）";
  }
  if (code == 2) {
    return "invalid native lib path（当前设备 ABI 无 libvolcenginertc.so，请用 arm64 真机，勿用 x86 模拟器）";
  }
  if (code == 3) {
    return "invalid context（Activity/Application Context 无效）";
  }
  return "unknown code=" + code;
}

/**
 * Prefers the current uni Activity and falls back to the application context, so null comes back
 * only when both are missing.
 */
fun resolveEngineContext(): Context? {
  val activity = UTSAndroid.getUniActivity();
  if (activity != null) {
    return activity;
  }
  return UTSAndroid.getAppContext();
}

/**
 * Loads the listed libraries in order and stops at the first failure, returning its error text,
 * while null means every load succeeded. A failure on c++_shared gets a dedicated hint about where
 * the .so must be placed; any other failure returns the library name plus the exception text.
 */
fun preloadRtcNativeLibs(): String? {
  var i = 0;
  val libs = _uA("c++_shared", "bytenn");
  while (i < libs.length) {
    val lib = libs[i];
    try {
      System.loadLibrary(lib);
      logMsg("preload native lib ok: " + lib);
    } catch (e: Throwable) {
      val err = "" + e;
      logMsg("preload native lib failed: " + lib + ", err=" + err);
      if (lib == "c++_shared") {
        return "缺少 libc++_shared.so：请将 Android NDK 或 VolcEngine SDK effectAAR 中的 arm64-v8a/libc++_shared.so 复制到 uni_modules/ly-rtc-volcengine/utssdk/app-android/libs/arm64-v8a/ 后重打自定义基座";
      }
      return "加载 lib" + lib + ".so 失败：" + err;
    }
    i++;
  }
  return null;
}

/**
 * Both handlers are created once and reused for every engine and room created later.
 */
internal val roomHandler = RoomHandler()

internal val engineHandler = EngineHandler()

var rtcEngine: RTCEngine? = null
var rtcRoom: RTCRoom? = null
/**
 * User or stream id whose audio should be subscribed; empty means no target, and
 * subscribeTargetRemoteAudio then returns at once.
 */
var targetRemoteAudioUserId: String = ""
/**
 * Known publisher of remote audio, matched against the target in subscribeRemoteAudio, which
 * subscribes only when the stream id is nonempty.
 */
var publishedRemoteAudioUserId: String = ""
var publishedRemoteAudioStreamId: String = ""
/**
 * Reset to false by every joinRoom.
 */
var remoteAudioLogged = false

/**
 * Acts only when the target equals either id: with target "u1", a call with userId "u1" or
 * streamId "u1" subscribes, and any other pair returns early. Without a room nothing happens;
 * otherwise result 0 counts as success, and a log line and a remoteAudioSubscription event both
 * carry the code.
 */
fun subscribeTargetRemoteAudio(streamId: String, userId: String) {
  if (targetRemoteAudioUserId == "" || (targetRemoteAudioUserId != userId && targetRemoteAudioUserId != streamId)) {
    return;
  }
  val room = rtcRoom ?: return;
  val r = room.subscribeStreamAudio(streamId, true);
  val ok = r == 0;
  logMsg("subscribeStreamAudio userId=" + userId + ", streamId=" + streamId + ", result=" + r);
  emit(RtcEvent(
    type = "remoteAudioSubscription",
    success = ok,
    userId = userId,
    streamId = streamId,
    message = "subscribeStreamAudio result=" + r
  ));
}

/** 注册事件回调 */
val onRtcEvent = fun(cb: (RtcEvent) -> Unit) {
  // Only one listener is kept; a later registration replaces the earlier one.
  eventCallback = cb;
};

// region JS 事件监听

fun onRtcEventByJs(callback: UTSCallback) {
  // Reuses a wrapper already stored on the callback, or else stores a new lambda forwarding each
  // event to callback.invoke, so repeated registrations of the same UTSCallback share one
  // function.
  val fnJS: Any?;
  if (callback.fnJS != null) {
    fnJS = callback.fnJS;
  } else {
    callback.fnJS = { ev: RtcEvent ->
      callback.invoke(ev)
    };
    fnJS = callback.fnJS;
  }
  onRtcEvent(fnJS as (RtcEvent) -> Unit);
}

// endregion

// region 对外方法（同步）

/** 初始化引擎（无返回值，结果通过 onRtcEvent 回调） */
val initEngine = fun(options: InitEngineOptions) {
  logMsg("initEngine begin, appId=" + options.appId);
  logMsg("device ABIs=" + TextUtils.join(",", Build.SUPPORTED_ABIS));
  // destroyRTCEngine always runs, so any engine the SDK still holds is torn down even when the
  // field is already null.
  RTCEngine.destroyRTCEngine();
  rtcEngine = null;
  val ctx = resolveEngineContext();
  if (ctx == null) {
    logMsg("initEngine failed: context is null");
    emit(RtcEvent(type = "engineReady", success = false, message = "context is null"));
    return;
  }
  // The config carries context, app id and an extra parameter JSON, and it is validated before any
  // engine is created.
  val engineConfig = EngineConfig();
  engineConfig.context = ctx;
  engineConfig.appID = options.appId;
  // 通过引擎参数打开 rtc.fg_config 中的 aigc_media_360 开关
  val bytertcParam = JSONObject();
  bytertcParam.put("rtc.fg_config", "aigc_media_360=true");
  engineConfig.parameters = bytertcParam;
  // A nonzero check aborts with a failed engineReady event carrying the described reason.
  val checkResult = EngineConfigCheck.checkValid(engineConfig);
  val checkInfo = describeEngineConfigCheck(checkResult);
  logMsg("EngineConfigCheck=" + checkResult + " (" + checkInfo + ")");
  if (checkResult != 0) {
    emit(RtcEvent(type = "engineReady", success = false, message = "EngineConfigCheck: " + checkInfo));
    return;
  }
  // Native libraries are loaded only after validation passes; a load error aborts before
  // createRTCEngine is called.
  preloadRtcNativeLibs()?.let { preloadErr ->
    emit(RtcEvent(type = "engineReady", success = false, message = preloadErr));
    return;
  }
  rtcEngine = RTCEngine.createRTCEngine(engineConfig, engineHandler);
  if (rtcEngine == null) {
    val nativeHint = "createRTCEngine failed after EngineConfigCheck valid";
    logMsg("initEngine failed: createRTCEngine returned null after valid config (可能为 SDK 内部 native 加载失败，请 adb logcat 搜索 volcenginertc/UnsatisfiedLinkError)");
    emit(RtcEvent(type = "engineReady", success = false, message = nativeHint));
    return;
  }
  // Scenario and audio-property reporting are configured only after a successful create, and
  // before engineReady success is emitted.
  rtcEngine?.setAudioScenario(AudioScenarioType.AICLIENT);
  rtcEngine?.enableAudioPropertiesReport(AudioPropertiesConfig(200, false, true));
  logMsg("initEngine success");
  emit(RtcEvent(type = "engineReady", success = true));
};

/** 加入房间 */
val joinRoom = fun(options: JoinRoomOptions) {
  logMsg("joinRoom begin, roomId=" + options.roomId + ", userId=" + options.userId);
  val engine = rtcEngine;
  if (engine == null) {
    logMsg("joinRoom failed: engine not ready");
    emit(RtcEvent(type = "error", message = "engine not ready"));
    return;
  }
  // The new room is created before the old one is released, so a failure here leaves the previous
  // room in place.
  val room = engine.createRTCRoom(options.roomId);
  if (room == null) {
    logMsg("joinRoom failed: createRTCRoom returned null");
    emit(RtcEvent(type = "error", message = "createRTCRoom failed"));
    return;
  }
  // A room still joined from an earlier joinRoom is left and destroyed before it is replaced.
  rtcRoom?.leaveRoom()
  rtcRoom?.destroy()
  rtcRoom = room;
  room.setRTCRoomEventHandler(roomHandler);
  // A null subscribeAudioUserId becomes empty, meaning no target; the published ids are cleared
  // because they belonged to the previous room.
  targetRemoteAudioUserId = options.subscribeAudioUserId ?: "";
  publishedRemoteAudioUserId = "";
  publishedRemoteAudioStreamId = "";
  // Defaults: audio is published and subscribed, video neither.
  val pubAudio = options.publishAudio ?: true;
  // 默认不推视频流；需要时显式 publishVideo: true
  val pubVideo = options.publishVideo ?: false;
  val subAudio = options.subscribeAudio ?: true;
  // 默认不订阅视频
  val subVideo = options.subscribeVideo ?: false;
  val roomConfig = RTCRoomConfig(ChannelProfile.CHANNEL_PROFILE_CHAT_ROOM, pubAudio, pubVideo, subAudio, subVideo);
  // Microphone capture starts only when audio is published, and before the join call.
  if (pubAudio) {
    engine.startAudioCapture();
  }
  // Success is not known here; the outcome arrives later, as the log line below notes.
  room.joinRoom(options.token, UserInfo(options.userId, ""), true, roomConfig);
  remoteAudioLogged = false;
  logMsg("joinRoom called (pubAudio=" + pubAudio + ", subAudio=" + subAudio + ", subscribeAudioUserId=" + targetRemoteAudioUserId + ")，结果见 roomStateChanged");
};

/** 离开房间 */
val leaveRoom = fun() {
  logMsg("leaveRoom");
  // Capture stops before the room is left; rtcEngine itself stays alive for a later joinRoom.
  rtcEngine?.stopAudioCapture();
  rtcRoom?.leaveRoom()
  rtcRoom?.destroy()
  rtcRoom = null
  targetRemoteAudioUserId = "";
  publishedRemoteAudioUserId = "";
  publishedRemoteAudioStreamId = "";
};

/** 销毁引擎 */
val destroyEngine = fun() {
  logMsg("destroyEngine");
  rtcRoom?.leaveRoom()
  rtcRoom?.destroy()
  rtcRoom = null
  RTCEngine.destroyRTCEngine()
  rtcEngine = null
  // Clearing eventCallback means a new onRtcEvent registration is needed before any later event is
  // delivered.
  eventCallback = null;
  targetRemoteAudioUserId = "";
  publishedRemoteAudioUserId = "";
  publishedRemoteAudioStreamId = "";
};

/** 静音/取消静音 */
val muteAudioCapture = fun(mute: Boolean) {
  // Without an engine this call does nothing.
  rtcEngine?.muteAudioCapture(mute)
};

/** 切换扬声器 */
val setSpeaker = fun(on: Boolean) {
  // true selects the speakerphone and false the earpiece, applied as the default route.
  rtcEngine?.setDefaultAudioRoute(if (on) AudioRoute.AUDIO_ROUTE_SPEAKERPHONE else AudioRoute.AUDIO_ROUTE_EARPIECE)
};

/** 更新 Token */
val updateToken = fun(token: String) {
  logMsg("updateToken");
  // Ignored when no room exists.
  rtcRoom?.updateToken(token)
};

/** 订阅指定用户远端音频 */
val subscribeRemoteAudio = fun(userId: String) {
  // The target is stored first so later matching can use it. If a stream is already known for this
  // user or stream id, it is subscribed at once; otherwise the request stays pending.
  targetRemoteAudioUserId = userId;
  logMsg("subscribeRemoteAudio targetUserId=" + userId);
  if (publishedRemoteAudioStreamId != "" && (publishedRemoteAudioUserId == userId || publishedRemoteAudioStreamId == userId)) {
    subscribeTargetRemoteAudio(publishedRemoteAudioStreamId, publishedRemoteAudioUserId);
    return;
  }
  logMsg("subscribeRemoteAudio pending: 等待目标用户发布音频流");
};

/** 开启字幕 */
val startSubtitle = fun(options: SubtitleOptions) {
  logMsg("startSubtitle mode=" + (options.mode ?: 0).toString(10) + ", lang=" + (options.targetLanguage ?: ""));
  // Only mode 1 selects translation; 0, null or any other value selects recognition.
  val mode = if (numberEquals(options.mode ?: 0, 1)) SubtitleMode.SUBTITLE_MODE_TRANSLATION else SubtitleMode.SUBTITLE_MODE_RECOGINTE;
  rtcRoom?.startSubtitle(SubtitleConfig(mode, options.targetLanguage ?: ""));
};

/** 停止字幕 */
val stopSubtitle = fun() {
  logMsg("stopSubtitle");
  rtcRoom?.stopSubtitle()
};

/** 打断 AI（点对点二进制消息） */
val interruptAI = fun(aiUserId: String) {
  logMsg("interruptAI aiUserId=" + aiUserId);
  // A fixed Base64 payload is decoded on each call and sent reliable and ordered to aiUserId
  // alone; without a room nothing is sent.
  val bytes = Base64.decode("Y3RybAAAABd7IkNvbW1hbmQiOiJpbnRlcnJ1cHQifQ==", Base64.NO_WRAP);
  rtcRoom?.sendUserBinaryMessage(aiUserId, bytes, MessageConfig.RELIABLE_ORDERED)
};

// endregion

// region JS 对外桥接

fun initEngineByJs(options: InitEngineOptionsJSONObject) {
  // Only appId is taken from the JS object.
  initEngine(InitEngineOptions(options.appId));
}

fun joinRoomByJs(options: JoinRoomOptionsJSONObject) {
  // Arguments are passed by position, so their order must match the JoinRoomOptions constructor.
  joinRoom(JoinRoomOptions(
    options.roomId,
    options.userId,
    options.token,
    options.publishAudio,
    options.subscribeAudio,
    options.subscribeAudioUserId,
    options.publishVideo,
    options.subscribeVideo
  ));
}

/**
 * These wrappers forward directly with no extra logic.
 */
fun leaveRoomByJs() { leaveRoom(); }
fun destroyEngineByJs() { destroyEngine(); }
fun muteAudioCaptureByJs(mute: Boolean) { muteAudioCapture(mute); }
fun setSpeakerByJs(speaker: Boolean) { setSpeaker(speaker); }
fun updateTokenByJs(token: String) { updateToken(token); }
fun subscribeRemoteAudioByJs(userId: String) { subscribeRemoteAudio(userId); }
fun startSubtitleByJs(options: SubtitleOptionsJSONObject) {
  startSubtitle(SubtitleOptions(options.mode, options.targetLanguage));
}
fun stopSubtitleByJs() { stopSubtitle(); }

fun interruptAIByJs(aiUserId: String) {
  interruptAI(aiUserId);
}

// endregion
