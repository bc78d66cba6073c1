package app.traceroute

import android.net.ConnectivityManager
import app.connectivity.ConnectivityHelper
import ping.IcmpOutputParser
import ping.InetHostnameResolver
import ping.PingService
import ping.ShellPingRunner
import ping.TracerouteRunner

/**
 * Entry point of the traceroute library: callers register their callbacks under a tag, then start
 * runs with a method that picks the engine.
 */
interface TracerouteApi {

    fun getLibVersion(): String

    fun initialize(
        tag: String,
        stateCallback: TracerouteStateCallback,
        dataCallback: TracerouteDataCallback,
        errorCallback: TracerouteErrorCallback
    )

    fun runTrace(
        parameters: TracerouteParameters,
        method: TracerouteMethod,
        continuous: Boolean,
        startedCallback: (Boolean) -> Unit
    )

    enum class TracerouteMethod {
        RUNTIME_ICMP
    }

    interface TracerouteStateCallback {
        fun onStateChanged(newState: TracerouteState)
    }

    interface TracerouteDataCallback {
        fun onNext(data: TracerouteResult)
    }

    interface TracerouteErrorCallback {
        fun onError(type: TracerouteErrorCode, e: Exception?, msg: String?)
    }

    /**
     * One hop: status is the hop number (-1 when the hop gave no answer), latency the round trip
     * time in ms, host the answering address, address its resolved name, error a failure text.
     */
    data class TracerouteResult(
        val status: Int,
        val latency: Double,
        val host: String,
        val address: String?,
        val error: String?
    )

    companion object {
        /**
         * Builds the controller with the shell ping engine for RUNTIME_ICMP.
         */
        fun create(connectivityManager: ConnectivityManager): TracerouteApi {
            val pingService = PingService(IcmpOutputParser(), ShellPingRunner(Runtime.getRuntime()), InetHostnameResolver())
            return TracerouteController(
                mapOf(TracerouteMethod.RUNTIME_ICMP to TracerouteRunner(pingService)),
                ConnectivityHelper(connectivityManager)
            )
        }
    }
}
