// Stand-in for the VPN client core's service (see Core.kt): its states and the current one, reported
// to every bound callback.
package com.github.shadowsocks.bg

import com.github.shadowsocks.aidl.ShadowsocksConnection

object BaseService {
    enum class State { Idle, Connecting, Connected, Stopping, Stopped }

    var state = State.Idle
        private set
    val callbacks = mutableListOf<ShadowsocksConnection.Callback>()

    fun changeState(state: State, profileName: String?) {
        this.state = state
        // The message is always null; the library's can carry an error text.
        callbacks.forEach { it.stateChanged(state, profileName, null) }
    }
}
