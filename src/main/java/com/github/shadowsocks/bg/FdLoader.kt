/*
 * Counts descriptor kinds for diagnostics; LocalDnsWorkerTest reads these counts back from the
 * Crashlytics keys that LocalDnsWorkerState.report sets.
 */
package com.github.shadowsocks.bg

import java.io.File
import java.io.IOException
import java.nio.file.Files
import org.json.JSONObject

private val FD_KINDS = listOf("socket", "pipe", "anon_inode", "file")

/**
 * Summarises this process's open file descriptors, read from the links in /proc/self/fd: a count in
 * all (fd_total) and one per kind that the link names (fd_socket, fd_pipe, fd_anon_inode), where any
 * other target is a file (fd_file).
 */
object FdLoader {
    fun loadFdSummary(): String {
        val summary = JSONObject().put("fd_total", 0)
        // Every key starts at 0, so a kind with no descriptor still appears and getInt below
        // always finds its key.
        FD_KINDS.forEach { summary.put("fd_$it", 0) }
        // listFiles gives null if the directory can't be read, leaving every count at 0.
        File("/proc/self/fd").listFiles()?.forEach { fd ->
            // a descriptor closed since the listing is skipped
            val target = try { Files.readSymbolicLink(fd.toPath()).toString() } catch (e: IOException) { return@forEach }
            // socket:[123] gives socket; /dev/null has no colon, so it stays whole, matches no
            // kind and counts as file.
            val kind = target.substringBefore(':').takeIf { it in FD_KINDS } ?: "file"
            summary.put("fd_total", summary.getInt("fd_total") + 1)
            summary.put("fd_$kind", summary.getInt("fd_$kind") + 1)
        }
        return summary.toString()
    }
}
