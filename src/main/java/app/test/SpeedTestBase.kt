/*
 * Provides the shared machinery for latency tests. configure stores the configuration, builds a
 * randomizer of the configured type and computes the expected attempt count. Subclasses then call
 * executeTest for each attempt inside coroutines tied to the shared supervisor job. executeTest
 * pings the endpoint through the client and maps thrown exceptions and error results to error
 * types. It pads the elapsed time up to a payload-based duration and returns either a data result
 * or an error result. computeWaitTime is a pure companion helper that needs no instance.
 */
package app.test

import android.util.Log
import app.randomizer.TestRandomizer
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import latency.scan.LatencyTestConfiguration
import latency.scan.LatencyTestResult
import latency.scan.LatencyTestResultData
import latency.scan.LatencyTestResultError
import latency.scan.LatencyTestResults
import net.galtator.HttpClient
import net.galtator.PingService
import kotlin.math.max

/**
 * Base class for speed tests. Provides test configuration, execution, and result computation.
 */
abstract class SpeedTestBase {

    /**
     * Being a SupervisorJob, one failing child coroutine does not cancel its siblings, while
     * cancelling this job cancels every test coroutine launched with it.
     */
    protected val job = SupervisorJob()
    /**
     * Both are assigned only in configure, and reading either one earlier throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var testConfiguration: LatencyTestConfiguration
    protected lateinit var testRandomizer: TestRandomizer

    private val client = HttpClient()

    private var completedCount = 0
    private var expectedCount = 0

    /**
     * There is one attempt per iteration, endpoint and payload size: 5 iterations, 2 endpoints and
     * 3 sizes give 30.
     */
    private fun computeExpectedCount(config: LatencyTestConfiguration): Int {
        return config.iterationCount * config.endpoints.size * config.payloadSizes.size
    }

    /**
     * Execute a single ping test for the given attempt, then wait the inter-test delay
     */
    protected suspend fun executeTest(attempt: TestRandomizer.Attempt): LatencyTestResult {
        val endpoint = attempt.endpoint
        val payloadSize = attempt.payloadSize

        val timeStart = System.currentTimeMillis()

        // A thrown PingException returns an error result at once, with null timestamps and no wait
        // time, so the inter-test delay is skipped.
        val resultData = try {
            client.ping(endpoint.url, attempt.timeout, payloadSize.size)
        } catch (e: PingService.PingException) {
            Log.e("DemarcationTestWorker", "Error Message: ${e.message} ")

            val errorType = when (e) {
                is PingService.PingException.PingMessageException -> LatencyTestResultError.ErrorType.UNKNOWN_HOST
                is PingService.PingException.PingErrorException -> LatencyTestResultError.ErrorType.SOCKET_EXCEPTION
                is PingService.PingException.PingFailedException -> LatencyTestResultError.ErrorType.PROTOCOL_EXCEPTION
                else -> LatencyTestResultError.ErrorType.GENERAL_ERROR
            }
            return LatencyTestResultError(
                attempt.testIndex,
                attempt.iterationIndex,
                endpoint,
                payloadSize,
                null,
                null,
                null,
                null,
                null,
                e.message,
                errorType,
            )
        }

        val timeStop = System.currentTimeMillis()
        // Timing covers only the ping call, so the wait tops up the total to the payload-based
        // expected time, but never below the configured minimum.
        val interTestWaitTime = computeWaitTime(
            payloadSize.size,
            testConfiguration.avgSpeedKbps,
            timeStart,
            timeStop,
            testConfiguration.interTestDelayMinMsec
        )

        // The delay suspends rather than blocks, and it throws CancellationException if the job is
        // cancelled meanwhile.
        delay(interTestWaitTime)

        return when (val result = resultData.result) {
            is PingService.PingResult.SuccessResult -> {
                // The resolved address is written back into the endpoint that came with the
                // attempt, so that object is mutated in place.
                resultData.ip.hostAddress?.let { endpoint.ip = it }
                LatencyTestResultData(
                    attempt.testIndex,
                    attempt.iterationIndex,
                    endpoint,
                    result.ms,
                    payloadSize,
                    result.timestampStartMs,
                    result.timestampEndMs,
                    result.timestampStartNs,
                    result.timestampEndNs,
                    interTestWaitTime,
                )
            }
            is PingService.PingResult.PingError -> {
                val url = endpoint.url
                Log.w("DemarcationTestWorker", "Connection FAILED  for: $url Error Message: ${result.message2}")

                // Any PingError other than a timeout or an IO error falls back to GENERAL_ERROR.
                // RepeatingSpeedTest counts only TIMEOUT toward its timeout limit.
                val errorType = when (result) {
                    is PingService.PingResult.PingError.TimeoutResult -> LatencyTestResultError.ErrorType.TIMEOUT
                    is PingService.PingResult.PingError.IoErrorResult -> LatencyTestResultError.ErrorType.IO_ERROR
                    else -> LatencyTestResultError.ErrorType.GENERAL_ERROR
                }
                resultData.ip.hostAddress?.let { endpoint.ip = it }
                LatencyTestResultError(
                    attempt.testIndex,
                    attempt.iterationIndex,
                    endpoint,
                    payloadSize,
                    result.startMs,
                    result.endMs,
                    result.startNs,
                    result.endNs,
                    interTestWaitTime,
                    result.message2,
                    errorType,
                )
            }
            else -> throw NoWhenBranchMatchedException()
        }
    }

    /**
     * Configure the speed test with parameters from the configuration
     */
    fun configure(configuration: LatencyTestConfiguration) {
        // Calling configure again resets the completion count and replaces the randomizer, so the
        // next run draws attempts from the new configuration.
        completedCount = 0
        testConfiguration = configuration

        testRandomizer = TestRandomizer.create(configuration.randomizerType)

        testRandomizer.configure(configuration)

        expectedCount = computeExpectedCount(configuration)
    }

    abstract fun runTests(
        onTestResults: (LatencyTestResults) -> Unit,
        onNextStep: (LatencyTestResult) -> Unit,
    )

    companion object {
        /**
         * Compute wait time based on payload size and response time
         */
        fun computeWaitTime(
            sizeBytes: Int,
            avgSpeedKbps: Long,
            startMillis: Long,
            endMillis: Long,
            minDelayMsec: Long,
        ): Long {
            // Bits divided by kilobits per second gives milliseconds. For example, 1000 bytes at 8
            // kbps expects 8000/8 = 1000 ms. If the ping took 300 ms, the wait is 700. If it took
            // 1200 ms, the wait is -200, so the minimum delay is returned instead.
            val expectedSpeed = ((sizeBytes * 8).toDouble() / avgSpeedKbps).toLong()
            val actualTime = endMillis - startMillis
            val waitTime = expectedSpeed - actualTime

            return max(waitTime, minDelayMsec)
        }
    }
}
