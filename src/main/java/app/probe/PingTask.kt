/*
 * Runs a ping through the client's flow on an IO coroutine scope and reports the outcome to a
 * Handler as messages. run() launches the flow and then polls the volatile running flag, which is
 * cleared only in onCompletion or in the outer catch. Both of those paths send the result first,
 * so run() returns after the result message has been sent. Successful echoes collect into a list,
 * and errors set a code on one shared PingResult. interrupt() cancels the scope, which ends the
 * flow through onCompletion.
 */
package app.probe

import android.os.Handler
import app.connectivity.PingResult
import app.measurement.SpeedTestConfig
import com.tm.monitoring.RoMonitor
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart
import net.galtator.HttpClient
import net.galtator.PingService

class PingTask(
    private val handler: Handler,
    private val address: String,
    private val stConfiguration: SpeedTestConfig,
) : CancellableTask() {
    /**
     * Volatile because the flag is written on an IO dispatcher thread but read by the thread
     * blocked in run().
     */
    @Volatile
    private var running = false
    private val pinger = HttpClient()
    private val scope = CoroutineScope(Dispatchers.IO)

    /**
     * Built during construction, so buildArgs sees the constructor's config: count 4 and timeout 2
     * give "ping -c 4 -w 2" followed by the address.
     */
    private val args = arrayOf(
        "ping",
        buildArgs(stConfiguration),
        address,
    )

    override fun run() {
        // One instance is mutated by the flow callbacks and sent on completion, so a late error
        // overwrites an earlier one.
        val result = PingResult(address, 0, "", emptyList<Any>())
        val single = mutableListOf<PingResult.SinglePing>()
        running = true
        try {
            // The timeout is scaled by 1000, so 2 becomes 2000, and pings of 56 bytes are spaced 1000 apart.
            pinger
                .pingInterval(
                    address,
                    stConfiguration.pingIcmpCount,
                    stConfiguration.pingIcmpTimeout * 1000L,
                    56,
                    1000L,
                    null,
                )
                .onStart {
                    handler.sendEmptyMessage(302)
                }
                .onEach {
                    // A PingError only records code 506 and does not stop the flow, so later
                    // successful echoes are still collected.
                    when (val pingResult = it.result) {
                        is PingService.PingResult.SuccessResult -> {
                            single.add(PingResult.SinglePing(
                                it.ip.hostAddress,
                                pingResult.ms,
                                pingResult.packetSize
                            ))
                        }

                        is PingService.PingResult.PingError ->
                            result.setError(506, pingResult.message2)
                    }
                }
                .catch {
                    // With a count of 4, a cancellation whose message reads "Processed all of
                    // requested 4 Echo messages" counts as a normal end, and no error is set.
                    if (!isCancelOfCount(it, stConfiguration.pingIcmpCount))
                        handleError(it, result)
                }
                .onCompletion {
                    // The list is attached here rather than per echo, so the Handler sees every
                    // collected ping in one message.
                    result.singlePings = single
                    handler.obtainMessage(304, result).sendToTarget()
                    running = false
                }
                .launchIn(scope)
        } catch (e: Exception) {
            // Catches only exceptions thrown while building or launching the flow. It repeats the
            // completion steps so the wait loop below can end.
            handleError(e, result)
            result.singlePings = single
            handler.obtainMessage(304, result).sendToTarget()
            running = false
        }
        // block until the ping flow has completed
        while (running) {
            try {
                Thread.sleep(10)
            } catch (e: InterruptedException) {
            }
        }
    }

    private fun buildArgs(config: SpeedTestConfig): String {
        return "-c " + config.pingIcmpCount + " -w " + config.pingIcmpTimeout
    }

    override fun interrupt() {
        scope.coroutineContext.cancel()
    }

    fun joinArgs(): String {
        return args.joinToString(separator = " ")
    }

    private fun handleError(e: Throwable, result: PingResult) {
        // Codes 506, 501 and 503 are written into the result. Any other throwable is only logged
        // and leaves the result unchanged.
        when (e) {
            is IllegalArgumentException -> result.setError(506, "illegal argument: " + e.message)
            is PingService.PingException.PingMessageException -> result.setError(501, "unknown host: $address")
            is PingService.PingException.PingErrorException, is PingService.PingException.PingFailedException ->
                result.setError(503, "${e::class.simpleName?.lowercase()} exception. address: $address message: ${e.message}").also { result ->
                    e.cause?.let { RoMonitor.logThrowable(it) }
                }
            else -> RoMonitor.logThrowable(e)
        }
    }

    companion object CancelCheck {
        private fun isCancelOfCount(
            e: Throwable,
            count: Int
        ) = e is CancellationException &&
            e.message == "Processed all of requested $count Echo messages"
    }
}
