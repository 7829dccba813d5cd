/*
 * Maps LocalDnsWorkerState to integer codes and back so a state can be kept in an AtomicInteger,
 * and reports a state change to Firebase Crashlytics. The report sets the accept and reject
 * counts, both states and an fd summary as custom keys, then records a non-fatal exception and
 * flushes unsent reports.
 */
package com.github.shadowsocks.bg

import android.util.Log
import com.github.shadowsocks.Core
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.IOException
import java.util.concurrent.atomic.AtomicInteger
import org.json.JSONObject

private const val TAG = "LocalDnsWorkerState"

const val THRESHOLD_SUPPORT = 200L

const val THRESHOLD_RECOVERING = 190L

const val THRESHOLD_RESET = 5L

const val THRESHOLD_REPORT = 1000L

/**
 * Inverse of toLocalDnsWorkerState: each state maps to a distinct code from 0 to 2.
 */
fun LocalDnsWorkerState.code(): Int =
    when (this) {
        LocalDnsWorkerState.Normal -> 0
        LocalDnsWorkerState.OutRange -> 1
        LocalDnsWorkerState.Recovering -> 2
    }

/**
 * Reads the value once; any value outside 0 to 2 yields null.
 */
fun AtomicInteger.toLocalDnsWorkerState(): LocalDnsWorkerState? =
    when (this.get()) {
        0 -> LocalDnsWorkerState.Normal
        1 -> LocalDnsWorkerState.OutRange
        2 -> LocalDnsWorkerState.Recovering
        else -> null
    }

fun LocalDnsWorkerState.report(
    acceptCount: Long,
    rejectCount: Long,
    previous: LocalDnsWorkerState
) {
    val summaryJson = FdLoader.loadFdSummary()
    Log.i(TAG, "accept: summary = $summaryJson")

    FirebaseCrashlytics.getInstance().let {
        it.setCustomKey("accept_count", acceptCount.toString())
        it.setCustomKey("reject_count", rejectCount.toString())
        it.setCustomKey("accept_state", this.toString())
        it.setCustomKey("previous_accept_state", previous.toString())
        it.setCustomKey("with_java_dns_resolver", Core.withJavaDnsResolver)
        // If the summary does not parse as a JSON object, its keys are skipped and only the fixed
        // keys above are sent.
        try {
            val jsonObject = JSONObject(summaryJson)
            jsonObject.keys().forEach { key ->
                it.setCustomKey(key, jsonObject.get(key).toString())
            }
        } catch (e: Exception) {
            // do nothing here.
        }
        it.recordException(IOException("LocalDnsWorker warning accept size = $acceptCount reject size = $rejectCount"))
        it.sendUnsentReports()
    }
}
