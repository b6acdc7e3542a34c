// Stand-in of the RTC SDK's types: only the members and constants that the plugin uses.
package com.ss.bytertc.engine.type

enum class AudioScenarioType { AICLIENT }

enum class ChannelProfile { CHANNEL_PROFILE_CHAT_ROOM }

enum class MessageConfig { RELIABLE_ORDERED }

enum class SubtitleMode { SUBTITLE_MODE_RECOGINTE, SUBTITLE_MODE_TRANSLATION }

class SubtitleConfig(val mode: SubtitleMode, val targetLanguage: String)

class SubtitleMessage(val userId: String, val text: String, val definite: Boolean, val sequence: Int)
