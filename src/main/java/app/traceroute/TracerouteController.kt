/*
 * Coordinates several traceroute engines behind one API, fanning state changes, hop results and
 * errors out to every listener registered by tag. runTrace first makes sure all engines were
 * started through load, then checks parameters, state, listeners and network before handing the
 * engine for the chosen method a run request. Engine callbacks are re-posted to the Main
 * dispatcher before they touch state or notify listeners. State starts at NOT_LOADED, becomes IDLE
 * once every engine reports loaded, and afterwards follows engine-reported values.
 */
package app.traceroute

import app.connectivity.ConnectivityHelper
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class TracerouteController(
    private val libraries: Map<TracerouteApi.TracerouteMethod, TracerouteEngine>,
    private val accessibilityHelper: ConnectivityHelper,
    private val libraryScope: CoroutineScope = CoroutineScope(Dispatchers.Default)
) : TracerouteApi {

    private var method: TracerouteApi.TracerouteMethod? = null
    private var continuous = false
    private var state: TracerouteState = TracerouteState.NOT_LOADED
    /**
     * Keyed by tag, so calling initialize again with the same tag replaces that listener triple.
     */
    private val callbacks = HashMap<String, Triple<TracerouteApi.TracerouteStateCallback, TracerouteApi.TracerouteDataCallback, TracerouteApi.TracerouteErrorCallback>>()

    override fun getLibVersion(): String = "1.1.0"

    override fun initialize(
        tag: String,
        stateCallback: TracerouteApi.TracerouteStateCallback,
        dataCallback: TracerouteApi.TracerouteDataCallback,
        errorCallback: TracerouteApi.TracerouteErrorCallback
    ) {
        callbacks[tag] = Triple(stateCallback, dataCallback, errorCallback)
    }

    override fun runTrace(
        parameters: TracerouteParameters,
        method: TracerouteApi.TracerouteMethod,
        continuous: Boolean,
        startedCallback: (Boolean) -> Unit
    ) {

        if (!isLoaded()) {
            // Re-enters runTrace once loading completes; load sets LOADED before invoking its
            // callback, so the retry passes this check and runs the validation below.
            load { runTrace(parameters, method, continuous, startedCallback) }
            return
        } else {
            if (parameters.address.isBlank()) {
                reportError(
                    TracerouteErrorCode.PARAMETER_ERROR,
                    IllegalArgumentException("address must not be empty")
                )
                startedCallback(false)
                return
            }
            if (parameters.maxTtl <= 0) {
                reportError(
                    TracerouteErrorCode.PARAMETER_ERROR,
                    IllegalArgumentException("maxTTL must be greater 0")
                )
                startedCallback(false)
                return
            }

            if (parameters.timeout <= 0) {
                reportError(
                    TracerouteErrorCode.PARAMETER_ERROR,
                    IllegalArgumentException("timeout must be greater 0")
                )
                startedCallback(false)
                return
            }
            // Only IDLE or FINISHED accept a new run; any other state, including ERROR, is
            // refused.
            if (state != TracerouteState.IDLE && state != TracerouteState.FINISHED) {
                reportError(TracerouteErrorCode.TRACEROUTE_IN_PROGRESS, msg = "Traceroute not ready")
                startedCallback(false)
                return
            }
            // A one-shot run needs at least one listener, while a continuous run may start without
            // any; no error is reported here.
            if (!continuous && callbacks.isEmpty()) {
                startedCallback(false)
                return
            }


            // Stored before the network check, so a run refused for lack of network still updates
            // this flag.
            this.continuous = continuous

            if (!accessibilityHelper.isNetworkAvailable()) {
                reportError(
                    TracerouteErrorCode.NETWORK_UNAVAILABLE,
                    msg = "network connection is required to start"
                )
                startedCallback(false)
                return
            }

            this.method = method

            // When no engine is registered for the method, nothing runs, yet startedCallback below
            // still receives true.
            libraries[method]?.apply {
                run(
                    parameters.toEngineParameters(),
                    { newState ->
                        libraryScope.launch(Dispatchers.Main) {
                            // Engine states arrive as raw values and are mapped through fromValue;
                            // setState drops repeats of the current state.
                            setState(TracerouteState.fromValue(newState))
                        }
                    },
                    object : TracerouteEngine.EngineErrorCallback {
                        override fun onError(code: TracerouteErrorCode, details: String) {
                            libraryScope.launch(Dispatchers.Main) {
                                reportError(
                                    code,
                                    msg = details
                                )
                            }
                        }
                    },
                    object : TracerouteEngine.EngineResultCallback {
                        override fun onResult(
                            hop: Int,
                            rtt: Double,
                            hostIP: String,
                            hostName: String?,
                            hostDetails: String?
                        ) {
                            // A hop without a round trip time is only accepted while the network still responds
                            if (rtt > 0 || accessibilityHelper.fastNetworkCheck()) {
                                libraryScope.launch(Dispatchers.Main) {
                                    callbacks.forEach { entry ->
                                        entry.value.second.onNext(
                                            TracerouteApi.TracerouteResult(
                                                hop,
                                                rtt,
                                                hostIP,
                                                hostName,
                                                hostDetails
                                            )
                                        )
                                    }
                                }
                            } else {
                                // Order here: listeners get the error, then state becomes ERROR,
                                // then the engine is stopped, so a new run is refused until the
                                // engine reports another state.
                                libraryScope.launch(Dispatchers.Main) {
                                    reportError(
                                        TracerouteErrorCode.NETWORK_UNAVAILABLE,
                                        msg = "stepsCallback: fastNetworkCheck failed"
                                    )
                                    setState(TracerouteState.ERROR)
                                    libraries[method]?.stop { }
                                }
                            }
                        }
                    }
                )

            }

            startedCallback(true)
        }

    }


    /**
     * Read without locking for the fast isLoaded path, but moved to LOADING and LOADED only while
     * holding the pendingLoadCallbacks lock.
     */
    private var loadState = AtomicInteger(LoadState.NOT_LOADED.code)

    private val pendingLoadCallbacks = ArrayList<() -> Unit>()

    enum class LoadState(val code: Int) {
        NOT_LOADED(1),
        LOADING(2),
        LOADED(3)
    }

    fun isLoaded() = loadState.get() == LoadState.LOADED.code

    fun load(returnCallback: () -> Unit) {
        if (!isLoaded()) {

            synchronized(pendingLoadCallbacks) {
                // A request arriving while loading waits for that load instead of starting the engines again.
                if (loadState.get() == LoadState.LOADING.code) {
                    pendingLoadCallbacks.add(returnCallback)
                    return
                }
                // Inside the lock the state is neither LOADING nor changeable by others, so a
                // failed swap means loading already finished and the callback runs at once.
                if (!loadState.compareAndSet(LoadState.NOT_LOADED.code, LoadState.LOADING.code)) {
                    returnCallback()
                    return
                }
            }
            libraryScope.launch {
                // Counts engines that reported loaded; with two engines the second report makes it
                // equal to total. With an empty map no report ever arrives, so loading stays in
                // LOADING and no callback runs.
                var cnt = 0
                val total = libraries.size

                libraries.forEach { entry ->
                    entry.value.start(libraryScope) {
                        // Runs once, after the last engine reported that it is loaded
                        if (++cnt == total) {
                            if (state == TracerouteState.NOT_LOADED) {
                                setState(TracerouteState.IDLE)
                            }
                            // Moves the counter past total, so a repeated report from an engine
                            // cannot rerun the completion block.
                            cnt++
                            val waiting = synchronized(pendingLoadCallbacks) {
                                // Set under the lock, so no request can be queued after the list
                                // is drained; later callers see LOADED and run immediately.
                                loadState.set(LoadState.LOADED.code)
                                pendingLoadCallbacks.toList().also { pendingLoadCallbacks.clear() }
                            }
                            // The caller that started the load runs first, then every request
                            // queued during loading, in arrival order.
                            returnCallback()
                            waiting.forEach { it() }
                        }
                    }
                }
            }
        } else {
            returnCallback()
        }
    }



    /**
     * Sends the same code, exception and message to every registered error listener; with no
     * listeners the error is dropped.
     */
    private fun reportError(code: TracerouteErrorCode, e: java.lang.Exception? = null, msg: String? = null) {
        callbacks.forEach { entry -> entry.value.third.onError(code, e, msg) }
    }

    /**
     * Listeners hear only real transitions; setting the current state again does nothing.
     */
    private fun setState(newState: TracerouteState) {
        if (newState != state) {
            state = newState
            callbacks.forEach { entry -> entry.value.first.onStateChanged(newState) }
        }
    }

    /**
     * Copies the public parameters into the engine's form; the last argument is the inverse of
     * resolveHostNames.
     */
    private fun TracerouteParameters.toEngineParameters(): TracerouteEngine.EngineParameters {
        return TracerouteEngine.EngineParameters(
            address,
            ipv6,
            maxTtl,
            timeout,
            queriesPerHop,
            !resolveHostNames
        )
    }
}
