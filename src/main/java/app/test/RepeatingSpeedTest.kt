/*
 * Runs latency attempts one at a time in a single coroutine on the Default dispatcher, taking each
 * attempt from the inherited randomizer until it returns null. Each result goes into a local list
 * and to onNextStep. Timeout errors and other errors are counted separately, and either count
 * reaching maxFailureCount ends the run early. The list and the configuration are then passed to
 * onTestResults, so configure must be called first.
 */
package app.test

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import latency.scan.LatencyTestResult
import latency.scan.LatencyTestResultData
import latency.scan.LatencyTestResultError
import latency.scan.LatencyTestResults

class RepeatingSpeedTest(private val scope: CoroutineScope) : SpeedTestBase() {

    override fun runTests(
        onTestResults: (LatencyTestResults) -> Unit,
        onNextStep: (LatencyTestResult) -> Unit,
    ) {
        // Created on each call, so a run reports only its own results.
        val results = mutableListOf<LatencyTestResult>()

        scope.launch(Dispatchers.Default + job) {
            var timeoutCount = 0
            var errorCount = 0

            var nextAttempt = testRandomizer.nextAttempt()
            loop@ while (nextAttempt != null) {
                val result = executeTest(nextAttempt)
                when (result) {
                    is LatencyTestResultData -> {
                        results.add(result)

                        onNextStep(result)
                    }
                    is LatencyTestResultError -> {
                        results.add(result)

                        onNextStep(result)

                        // The two counters are independent: with maxFailureCount 3, two timeouts
                        // plus two socket errors keep the loop going, and a third timeout stops
                        // it.
                        if (result.errorType == LatencyTestResultError.ErrorType.TIMEOUT) {
                            timeoutCount++
                            if (timeoutCount >= testConfiguration.maxFailureCount) break@loop
                        } else {
                            errorCount++
                            if (errorCount >= testConfiguration.maxFailureCount) break@loop
                        }
                    }
                }

                nextAttempt = testRandomizer.nextAttempt()
            }

            // Reached both when the randomizer runs out and after an early break, so the callback
            // may receive a partial list.
            onTestResults(LatencyTestResults(results, testConfiguration))
        }
    }
}
