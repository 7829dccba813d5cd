// Stand-in for the VPN client core's service connection (see Core.kt): connect binds the callback
// to BaseService, which reports each state change to it. The service and traffic types are bare.
package com.github.shadowsocks.aidl

import android.content.Context
import com.github.shadowsocks.bg.BaseService

interface IShadowsocksService

class TrafficStats

class ShadowsocksConnection(listenForDeath: Boolean) {
    interface Callback {
        fun stateChanged(state: BaseService.State, profileName: String?, msg: String?)
        fun trafficUpdated(profileId: Long, stats: TrafficStats)
        fun trafficPersisted(profileId: Long)
        fun onServiceConnected(service: IShadowsocksService)
        fun onServiceDisconnected()
        fun onBinderDied()
    }

    /**
     * Unlike the library, this binds no service and never calls onServiceConnected; listenForDeath
     * is ignored.
     */
    fun connect(context: Context, callback: Callback) {
        BaseService.callbacks += callback
    }
}
