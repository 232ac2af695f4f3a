package com.taptap.sdk.share.internal

import com.taptap.sdk.kit.internal.openlog.ITapOpenlog

// Supplies the share module's openlog instance for ShareTracker's lazy loggerHelper.
internal object LoggerHelperInitializer : () -> ITapOpenlog {
  override fun invoke(): ITapOpenlog {
    // Each call asks openLogService again; caching is left to the caller.
    return ShareTracker.openLogService.obtainOpenlog("TapShare", "4.9.3")
  }
}
