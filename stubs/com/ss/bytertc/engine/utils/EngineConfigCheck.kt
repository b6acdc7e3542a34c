// Stand-in of the RTC SDK's config check: 1 for a blank appID, 3 for no context, else 0.
package com.ss.bytertc.engine.utils

import com.ss.bytertc.engine.data.EngineConfig

object EngineConfigCheck {
    fun checkValid(config: EngineConfig): Int = when {
        config.appID.isNullOrBlank() -> 1
        config.context == null -> 3
        else -> 0
    }
}
