/*
 * Lists the worker states that code() encodes as 0, 1 and 2.
 */
package com.github.shadowsocks.bg

enum class LocalDnsWorkerState {
    Normal, OutRange, Recovering
}
