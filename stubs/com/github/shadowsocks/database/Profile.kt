// Stand-in for the VPN client core's server profile (see Core.kt), with the values in the order
// that NetProxyManip.startConnect passes them.
package com.github.shadowsocks.database

/**
 * The library's fields are mutable with defaults; here every value is required.
 */
data class Profile(
    val id: Long,
    val name: String?,
    val host: String,
    val remotePort: Int,
    val password: String,
    val method: String,
    val route: String,
    val remoteDns: String,
    val proxyApps: Boolean,
    val bypass: Boolean,
    val udpdns: Boolean,
    val ipv6: Boolean,
    val metered: Boolean,
    val individual: String,
    val plugin: String?,
    val udpFallback: Long?,
    val subscription: SubscriptionStatus,
    val tx: Long,
    val rx: Long,
    val userOrder: Long,
    val dirty: Boolean,
    val ignoreHosts: String,
) {
    enum class SubscriptionStatus { UserConfigured }
}
