/*
 * Stand-in for the ICMP ping library the app was built with, which is not served. Own code: it
 * sends real echo requests through the system ping tool (/system/bin/ping, /bin/ping or
 * /usr/bin/ping), one request per call, and reads the reply line it prints. Without such a tool it
 * falls back to InetAddress.isReachable, which times the round trip of a reachability probe.
 */
package net.galtator

import android.net.Network
import java.io.File
import java.net.InetAddress
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext

class HttpClient : PingService {

    /**
     * One echo request, run on the IO dispatcher.
     */
    override suspend fun ping(
        host: String,
        timeoutMs: Long,
        packetSize: Int,
        network: Network?,
    ): PingService.PingStatus {
        return withContext(Dispatchers.IO) {
            val ip = resolve(host)
            val result = echo(ip, 1, timeoutMs, packetSize)
            status(ip, 1, if (result is PingService.PingResult.SuccessResult) 1 else 0, result, listOfNotNull((result as? PingService.PingResult.SuccessResult)?.ms))
        }
    }

    /** One echo request on the default network. */
    suspend fun ping(host: String, timeoutMs: Long, packetSize: Int): PingService.PingStatus =
        ping(host, timeoutMs, packetSize, null)

    /**
     * Echo requests to host every intervalMs, one PingStatus per request with the running totals.
     * With a count the flow ends, after the last reply, by cancelling with "Processed all of
     * requested <count> Echo messages"; without one it runs until the collector stops.
     */
    override fun pingInterval(
        host: String,
        count: Int?,
        timeoutMs: Long,
        packetSize: Int,
        intervalMs: Long,
        network: Network?,
    ): Flow<PingService.PingStatus> = flow {
        require(count == null || count > 0) { "count must be positive: $count" }
        val ip = resolve(host)
        var sent = 0
        var received = 0
        val latencies = mutableListOf<Long>()
        while (count == null || sent < count) {
            val started = System.currentTimeMillis()
            sent++
            val result = echo(ip, sent, timeoutMs, packetSize)
            if (result is PingService.PingResult.SuccessResult) {
                received++
                latencies.add(result.ms)
            }
            emit(status(ip, sent, received, result, latencies))
            if (count != null && sent >= count) {
                break
            }
            val wait = intervalMs - (System.currentTimeMillis() - started)
            if (wait > 0) {
                delay(wait)
            }
        }
        throw CancellationException("Processed all of requested $count Echo messages")
    }.flowOn(Dispatchers.IO)

    private fun resolve(host: String): InetAddress =
        try {
            InetAddress.getByName(host)
        } catch (e: UnknownHostException) {
            throw PingService.PingException.PingMessageException("unknown host: $host")
        }

    private fun status(
        ip: InetAddress,
        sent: Int,
        received: Int,
        result: PingService.PingResult,
        latencies: List<Long>,
    ): PingService.PingStatus {
        val stats = if (latencies.isEmpty()) null else
            PingService.LatencyStats(latencies.min(), latencies.sum() / latencies.size, latencies.max())
        val loss = if (sent == 0) 0f else (sent - received) * 100f / sent
        return PingService.PingStatus(ip, sent, received, loss, stats, result)
    }

    /** One echo request with sequence number seq. */
    private fun echo(ip: InetAddress, seq: Int, timeoutMs: Long, packetSize: Int): PingService.PingResult {
        val tool = PING_TOOLS.firstOrNull { File(it).canExecute() }
            ?: return reachability(ip, seq, timeoutMs, packetSize)
        val startMs = System.currentTimeMillis()
        val startNs = System.nanoTime()
        val output: String
        try {
            // -W takes whole seconds: round the timeout up, at least 1.
            val waitSec = ((timeoutMs + 999) / 1000).coerceAtLeast(1)
            val process = ProcessBuilder(tool, "-c", "1", "-W", waitSec.toString(), "-s", packetSize.toString(), ip.hostAddress)
                .redirectErrorStream(true)
                .start()
            if (!process.waitFor(timeoutMs + 2000, TimeUnit.MILLISECONDS)) {
                process.destroy()
            }
            output = process.inputStream.bufferedReader().use { it.readText() }
        } catch (e: InterruptedException) {
            Thread.currentThread().interrupt()
            throw PingService.PingException.PingFailedException("ping interrupted", e)
        } catch (e: Exception) {
            throw PingService.PingException.PingErrorException("cannot run $tool", e)
        }
        val endMs = System.currentTimeMillis()
        val endNs = System.nanoTime()
        val reply = REPLY.find(output)
        if (reply != null) {
            val bytes = reply.groupValues[1].toInt()
            val ms = Math.round(reply.groupValues[2].toDouble())
            return PingService.PingResult.SuccessResult(seq, bytes, ms, startMs, endMs, startNs, endNs)
        }
        val errorLine = output.lineSequence().firstOrNull { it.startsWith("From ") }
        if (errorLine != null) {
            val type = when {
                errorLine.contains("Unreachable", ignoreCase = true) -> PingService.PingErrorType.DESTINATION_UNREACHABLE
                errorLine.contains("Time to live exceeded", ignoreCase = true) -> PingService.PingErrorType.TIME_EXCEEDED
                else -> PingService.PingErrorType.UNKNOWN
            }
            return PingService.PingResult.PingError.ErrorResult(errorLine.trim(), type, startMs, endMs, startNs, endNs)
        }
        if (output.contains("unknown host", ignoreCase = true) || output.contains("Name or service not known")) {
            throw PingService.PingException.PingMessageException("unknown host: ${ip.hostAddress}")
        }
        if (output.contains("permission denied", ignoreCase = true) || output.contains("Operation not permitted")) {
            return PingService.PingResult.PingError.IoErrorResult(output.trim(), startMs, endMs, startNs, endNs)
        }
        return PingService.PingResult.PingError.TimeoutResult("Request timeout", timeoutMs, startMs, endMs, startNs, endNs)
    }

    /** Without a ping tool: time InetAddress.isReachable. */
    private fun reachability(ip: InetAddress, seq: Int, timeoutMs: Long, packetSize: Int): PingService.PingResult {
        val startMs = System.currentTimeMillis()
        val startNs = System.nanoTime()
        val reachable = try {
            ip.isReachable(timeoutMs.toInt())
        } catch (e: Exception) {
            return PingService.PingResult.PingError.IoErrorResult(e.message ?: e.javaClass.simpleName, startMs, System.currentTimeMillis(), startNs, System.nanoTime())
        }
        val endMs = System.currentTimeMillis()
        val endNs = System.nanoTime()
        return if (reachable) {
            PingService.PingResult.SuccessResult(seq, packetSize, (endNs - startNs) / 1_000_000L, startMs, endMs, startNs, endNs)
        } else {
            PingService.PingResult.PingError.TimeoutResult("Request timeout", timeoutMs, startMs, endMs, startNs, endNs)
        }
    }

    private companion object {
        val PING_TOOLS = listOf("/system/bin/ping", "/bin/ping", "/usr/bin/ping")

        /** e.g. "64 bytes from 10.0.0.1: icmp_seq=1 ttl=64 time=0.045 ms" */
        val REPLY = Regex("""(\d+) bytes from .*?time[=<]([\d.]+) ?ms""")
    }
}
