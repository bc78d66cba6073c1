package app.randomizer

import latency.scan.LatencyTestConfiguration
import latency.scan.LatencyTestEndpoint
import latency.scan.PayloadSize
import latency.scan.RandomizerType

/**
 * Hands out the attempts of a latency test run, one per iteration, payload size and endpoint,
 * in the order of its type.
 */
abstract class TestRandomizer {

    /**
     * One ping: timeout in ms; testIndex counts attempts across the run, iterationIndex the
     * iteration it belongs to.
     */
    data class Attempt(
        val endpoint: LatencyTestEndpoint,
        val payloadSize: PayloadSize,
        val timeout: Long,
        val testIndex: Int,
        val iterationIndex: Int
    )

    /**
     * Starts a new run for the configuration.
     */
    abstract fun configure(configuration: LatencyTestConfiguration)

    /**
     * The next attempt, or null once the run has no attempts left.
     */
    abstract fun nextAttempt(): Attempt?

    /**
     * Round-robin: each iteration goes through the payload sizes and, for each size, through all
     * endpoints in turn.
     */
    private class RoundRobinRandomizer : TestRandomizer() {
        private var attempts: Iterator<Attempt> = emptyList<Attempt>().iterator()

        override fun configure(configuration: LatencyTestConfiguration) {
            val endpoints = configuration.endpoints.filterIsInstance<LatencyTestEndpoint>()
            val payloadSizes = configuration.payloadSizes.filterIsInstance<PayloadSize>()
            val list = mutableListOf<Attempt>()
            for (iteration in 0 until configuration.iterationCount) {
                for (payloadSize in payloadSizes) {
                    for (endpoint in endpoints) {
                        list.add(Attempt(endpoint, payloadSize, configuration.singleTestTimeoutMsec, list.size, iteration))
                    }
                }
            }
            attempts = list.iterator()
        }

        @Synchronized
        override fun nextAttempt(): Attempt? = if (attempts.hasNext()) attempts.next() else null
    }

    companion object {
        fun create(type: RandomizerType): TestRandomizer = when (type) {
            RandomizerType.ROUND_ROBIN -> RoundRobinRandomizer()
        }
    }
}
