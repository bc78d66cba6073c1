package ping

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.traceroute.TracerouteApi
import app.traceroute.TracerouteEngine
import app.traceroute.TracerouteErrorCode
import app.traceroute.TracerouteState

/**
 * A traceroute iterates through a number of pings, one per hop,
 * until a hop answers with a known latency, which means the host was reached.
 *
 * If the traceroute exceeds [EngineParameters.timeout] seconds (user given value),
 * or it reaches [EngineParameters.maxHops] (also user given), then it is
 * reported as an error and the state returns to idle.
 *  - The traceroute can be cancelled manually from the library user, using
 *    the [stop] method.
 */
internal class TracerouteRunner(
    private val pingController: PingRunner,
    private val libraryScope: CoroutineScope = CoroutineScope(Dispatchers.Default)
) : TracerouteEngine {

    private var stateCallback: ((Int) -> Unit)? = null
    private var stepsCallback: TracerouteEngine.EngineResultCallback? = null
    private var errorCallback: TracerouteEngine.EngineErrorCallback? = null
    private var state = TracerouteState.IDLE
    private var lastStartTime = -1L

    // Job for canceling the coroutines
    private var job = Job()

    /**
     * Sets new state and notifies user
     */
    private suspend fun updateState(newState: TracerouteState) {
        state = newState
        withContext(Dispatchers.IO) {
            // State callbacks are always invoked on the IO dispatcher.
            stateCallback?.invoke(state.value)
        }
    }

    /**
     * Delivers a result to the steps callback and keeps the delivering
     * job in the list, so that it can be awaited later
     */
    private fun collectHop(
        hops: MutableList<Job>,
        result: TracerouteApi.TracerouteResult
    ) {
        // Each result is delivered in a separate IO coroutine, and its job is kept so the final
        // wait can check it.
        hops.add(libraryScope.launch(Dispatchers.IO) {
            stepsCallback?.let {
                it.onResult(
                    result.status,
                    result.latency,
                    result.host,
                    result.address, result.error
                )
            }
        })
    }


    /**
     * Notifies user of error and resets the state
     */
    private suspend fun reportError(
        errorCode: TracerouteErrorCode,
        message: String = ""
    ) {
        withContext(Dispatchers.IO) {
            errorCallback?.onError(errorCode, message)
        }
        // ERROR is sent first, then IDLE, so the observer sees the failure and then that the
        // engine is ready again.
        updateState(TracerouteState.ERROR)
        updateState(TracerouteState.IDLE)
    }

    /**
     * Checks whether or not elapsed time has exceeded user defined timeout
     */
    private fun hasExceededTimeout(timeout: Int): Boolean {
        // The timeout is in seconds and compared in milliseconds; for example, a timeout of 30
        // allows 30000 ms after lastStartTime.
        return System.currentTimeMillis() - lastStartTime > timeout * 1000L
    }

    /**
     * Notifies user that the traceroute has finished
     */
    private suspend fun finish(success: Boolean) {
        if (success) {
            // The success path is launched outside job and does not suspend the caller; the other
            // path completes before finish returns.
            libraryScope.launch(Dispatchers.IO) {
                updateState(TracerouteState.FINISHED)
                updateState(TracerouteState.IDLE)
            }
        } else {
            withContext(Dispatchers.IO) {
                updateState(TracerouteState.FINISHED)
                updateState(TracerouteState.IDLE)
            }
        }
    }

    override suspend fun start(
        scope: CoroutineScope,
        returnDelegate: () -> Unit
    ) {
        scope.launch(Dispatchers.IO) {
            returnDelegate()
        }
    }

    override fun stop(returnDelegate: () -> Unit) {
        if (state != TracerouteState.IDLE) {
            // The callbacks are cleared only after IDLE is sent, so the old state callback still
            // receives the final state.
            job.cancel()
            job = Job()
            libraryScope.launch {
                updateState(TracerouteState.IDLE)
                stateCallback = null
                stepsCallback = null
                errorCallback = null
            }
        }
        returnDelegate()
    }

    override fun run(
        parameters: TracerouteEngine.EngineParameters,
        stateCallback: (Int) -> Unit,
        errorCallback: TracerouteEngine.EngineErrorCallback,
        stepsCallback: TracerouteEngine.EngineResultCallback
    ) {
        // Only one run at a time is accepted. The running traceroute keeps its state and
        // callbacks, and only the new caller gets the error.
        synchronized(this) {
            if (state != TracerouteState.IDLE) {
                libraryScope.launch(Dispatchers.IO) {
                    errorCallback.onError(
                        TracerouteErrorCode.TRACEROUTE_IN_PROGRESS,
                        "Traceroute not ready"
                    )
                }
                return
            }
            state = TracerouteState.TRACEROUTING
        }
        // Save the callbacks for later use
        this.stepsCallback = stepsCallback
        this.stateCallback = stateCallback
        this.errorCallback = errorCallback

        // Jobs delivering the steps, awaited before the final notification
        val hops = mutableListOf<Job>()

        // Run the traceroute
        libraryScope.launch(Dispatchers.Default + job) {
            updateState(TracerouteState.TRACEROUTING)
            // The timeout is measured from here, after the TRACEROUTING notification.
            lastStartTime = System.currentTimeMillis()
            var reached = false

            // Traceroute until the host is reached or user timeout
            for (i in 1..parameters.maxHops) {
                val result = pingController.ping(
                    parameters.host,
                    i,
                    parameters.resolveNames,
                    parameters.probeCount
                )
                if (result == null) {
                    // Wait for the results to be saved before reporting error
                    while (!hops.all { it.isCompleted || it.isCancelled }) {
                        delay(10)
                    }
                    reportError(TracerouteErrorCode.NETWORK_ISSUE)
                    return@launch
                }
                // A hop with status -1 is skipped, but the total timeout is still checked below.
                if (result.status == -1) {
                    // Status is '-1', continue to next hop
                } else {
                    // A stop() during the ping is noticed here, before the result is delivered.
                    if (!isActive) {
                        reportError(TracerouteErrorCode.TRACEROUTE_CANCELLED)
                        return@launch
                    }
                    // A negative latency means the hop answered without a usable time, so the
                    // hop's host is pinged again for an average. If that ping returns null, the
                    // hop is kept with latency 0.0 and a packet loss message.
                    if (result.latency < 0) {
                        val avgLatency = pingController.pingLatency(
                            result.host,
                            parameters.resolveNames,
                            parameters.probeCount
                        )
                        val partialResult = result.copy(
                            latency = avgLatency ?: 0.0,
                            error = if (avgLatency == null) {
                                "100% packet loss"
                            } else {
                                null
                            },
                        )
                        if (!isActive) {
                            reportError(TracerouteErrorCode.TRACEROUTE_CANCELLED)
                            return@launch
                        }
                        collectHop(hops, partialResult)
                    } else {
                        // The hop answered with a known latency,
                        // this means the host is reached at this point
                        collectHop(hops, result)
                        reached = true
                        break
                    }
                }

                // At the end of a single hop within a traceroute
                // we will check if the total timeout for all hops has passed
                if (hasExceededTimeout(parameters.timeout)) {
                    reportError(
                        TracerouteErrorCode.TRACEROUTE_TIMEOUT,
                        "Exceeded total timeout"
                    )
                    return@launch
                }
            }
            // Wait until all results have been saved
            if (reached) {
                // The hop deliveries run in their own coroutines, so this wait keeps FINISHED from
                // arriving before the last result.
                while (!hops.all { it.isCompleted || it.isCancelled }) {
                    delay(10)
                }
                finish(true)
            } else {
                // This wait runs in a new coroutine on libraryScope, outside job, so cancelling
                // job in stop() does not cancel this report.
                libraryScope.launch(Dispatchers.Default) {
                    while (!hops.all { it.isCompleted || it.isCancelled }) {
                        delay(10)
                    }
                    // Entered by default, if after [EngineParameters.maxHops]
                    // hops the host was never reached
                    reportError(TracerouteErrorCode.TRACEROUTE_MAX_HOPS, "Exceeded max hops")
                }
            }
        }
    }
}
