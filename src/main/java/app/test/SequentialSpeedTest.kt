/*
 * Starts parallel workers. runTests resets the shared result list and counter, then launches one
 * coroutine per index on the Default dispatcher under the inherited job, and each coroutine calls
 * fetchStepResults with both callbacks. Because the job is shared, cancelling it stops every
 * worker this instance has launched.
 */
package app.test

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import latency.scan.LatencyTestResult
import latency.scan.LatencyTestResults
import java.util.concurrent.atomic.AtomicInteger

class SequentialSpeedTest(
    private val scope: CoroutineScope,
    private val count: Int,
) : SpeedTestBase() {

    private val results = mutableListOf<LatencyTestResult>()
    private val resultCounter = AtomicInteger(0)

    private var finished = false
    private var pendingCounter = AtomicInteger(0)

    private suspend fun fetchStepResults(
        onTestResults: (LatencyTestResults) -> Unit,
        onNextStep: (LatencyTestResult) -> Unit,
    ) {
        throw NotImplementedError("This method is not implemented yet")
    }

    override fun runTests(
        onTestResults: (LatencyTestResults) -> Unit,
        onNextStep: (LatencyTestResult) -> Unit,
    ) {
        // Resets run state so that calling runTests again does not carry over results from the
        // previous run.
        finished = false
        results.clear()
        resultCounter.set(0)

        // Inclusive range: launches count + 1 workers
        for (i in 0..count) {
            scope.launch(Dispatchers.Default + job) {
                fetchStepResults(onTestResults, onNextStep)
            }
        }

    }
}
