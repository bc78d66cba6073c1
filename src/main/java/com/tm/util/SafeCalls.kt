@file:JvmName("SafeCalls")

package com.tm.util

import com.tm.monitoring.RoMonitor

/**
 * True when the device runs at least the given SDK level (inclusive).
 */
fun isMinSdk(level: Int): Boolean = SafeEvaluator.isApiAtLeast(level)

/**
 * The gate for IMS settings queries: the app holds carrier privileges (see SafeEvaluator).
 */
fun isFeatureEnabled(): Boolean = SafeEvaluator.isFeatureEnabled()

/**
 * Applies [block] to this value on API [level] and above when the value is not null; otherwise,
 * or when [block] throws (the throwable is logged), returns [default].
 */
fun <T, R> T?.getIfMinSdk(level: Int, default: R, block: T.() -> R): R = getSafe(isMinSdk(level), default, block)

/**
 * Runs [block] on this value on API [level] and above when the value is not null. A throwable
 * from [block] is logged.
 */
fun <T> T?.runIfMinSdk(level: Int, block: T.() -> Unit) = runSafe(isMinSdk(level), block)

/**
 * Applies [block] to this value when [condition] holds and the value is not null; otherwise, or
 * when [block] throws (the throwable is logged), returns [default].
 */
fun <T, R> T?.getSafe(condition: Boolean, default: R, block: T.() -> R): R {
    if (!condition || this == null) {
        return default
    }
    return try {
        block()
    } catch (t: Throwable) {
        RoMonitor.logThrowable(t)
        default
    }
}

/**
 * Runs [block] on this value when [condition] holds and the value is not null. A throwable from
 * [block] is logged.
 */
fun <T> T?.runSafe(condition: Boolean, block: T.() -> Unit) {
    if (!condition || this == null) {
        return
    }
    try {
        block()
    } catch (t: Throwable) {
        RoMonitor.logThrowable(t)
    }
}
