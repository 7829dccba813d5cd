/*
 * Tests of LocalDnsWorkerState against the stubbed Crashlytics. They check its numeric codes, and
 * that its report sets diagnostic keys, including FdLoader's counts, and sends one exception.
 */
package com.github.shadowsocks.bg

import com.github.shadowsocks.Core
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.IOException
import java.nio.channels.SocketChannel
import java.util.concurrent.atomic.AtomicInteger
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LocalDnsWorkerTest {
    @Test
    fun codesMapBothWaysAndOutsideZeroToTwoIsNull() {
        // Codes follow declaration order, 0 to 2.
        assertEquals(listOf(0, 1, 2), LocalDnsWorkerState.values().map { it.code() })
        LocalDnsWorkerState.values().forEach { assertEquals(it, AtomicInteger(it.code()).toLocalDnsWorkerState()) }
        assertNull(AtomicInteger(3).toLocalDnsWorkerState())
        assertNull(AtomicInteger(-1).toLocalDnsWorkerState())
    }

    @Test
    fun reportSetsTheKeysWithTheFdSummaryAndSendsOneWarning() {
        // The stub is one process-wide instance, so earlier keys and reports are cleared first.
        val crashlytics = FirebaseCrashlytics.getInstance().apply { customKeys.clear(); sent.clear() }
        Core.withJavaDnsResolver = true
        // A baseline socket count; the channel opened below must add exactly one.
        val sockets = JSONObject(FdLoader.loadFdSummary()).getInt("fd_socket")

        SocketChannel.open().use { LocalDnsWorkerState.OutRange.report(1200, 40, LocalDnsWorkerState.Normal) }

        val keys = crashlytics.customKeys
        assertEquals("1200", keys["accept_count"])
        assertEquals("40", keys["reject_count"])
        assertEquals("OutRange", keys["accept_state"])
        assertEquals("Normal", keys["previous_accept_state"])
        assertEquals("true", keys["with_java_dns_resolver"])
        assertEquals(sockets + 1, keys["fd_socket"]!!.toInt())
        // Each counted descriptor has exactly one kind, so the four counts sum to fd_total.
        val kinds = listOf("fd_socket", "fd_pipe", "fd_anon_inode", "fd_file").sumOf { keys[it]!!.toInt() }
        assertEquals(keys["fd_total"]!!.toInt(), kinds)
        assertEquals(1, crashlytics.sent.size)
        // The report recorded one IOException and flushed it, leaving nothing unsent.
        assertTrue(crashlytics.sent[0] is IOException)
        assertTrue(crashlytics.unsent.isEmpty())
    }
}
