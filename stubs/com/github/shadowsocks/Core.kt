// Stand-in for the VPN client core, which no registry serves: a small working replacement with only
// the members this app calls. The tunnel is a device and is not rebuilt: BaseService only moves
// through its states and reports each change to the bound callbacks.
package com.github.shadowsocks

import android.app.Application
import android.content.Context
import com.github.shadowsocks.bg.BaseService
import com.github.shadowsocks.database.Profile
import kotlin.reflect.KClass

object Core {
    private const val KEY_EXECUTE_TIME = "executeTime"

    lateinit var app: Application
    var withJavaDnsResolver = false
    var currentProfile: Profile? = null

    // the available time is kept in the app's preferences, so it outlives a restart
    private val prefs get() = app.getSharedPreferences("core", Context.MODE_PRIVATE)

    fun init(app: Application, configureClass: KClass<out Any>, onInit: Runnable) {
        this.app = app
        onInit.run()
    }

    fun switchProfile(profile: Profile) {
        currentProfile = profile
    }

    /** Starts the switched profile: Connecting, then Connected. Without a profile nothing starts. */
    fun startService(withJavaDnsResolver: Boolean) {
        val profile = currentProfile ?: return
        this.withJavaDnsResolver = withJavaDnsResolver
        BaseService.changeState(BaseService.State.Connecting, profile.name)
        BaseService.changeState(BaseService.State.Connected, profile.name)
    }

    /** Stops a running service: Stopping, then Stopped. Stopping when nothing runs changes nothing. */
    fun stopService() {
        if (BaseService.state != BaseService.State.Connecting && BaseService.state != BaseService.State.Connected) return
        BaseService.changeState(BaseService.State.Stopping, currentProfile?.name)
        BaseService.changeState(BaseService.State.Stopped, currentProfile?.name)
    }

    fun readExecuteTime(defaultMs: Long): Long = prefs.getLong(KEY_EXECUTE_TIME, defaultMs)

    fun writeExecuteTime(timeMs: Long) = prefs.edit().putLong(KEY_EXECUTE_TIME, timeMs).apply()

    /** Adds ms to the available time while the state is Connected. */
    fun renew(state: BaseService.State, addTimeMs: Long) {
        if (state == BaseService.State.Connected) writeExecuteTime(readExecuteTime(0L) + addTimeMs)
    }
}
