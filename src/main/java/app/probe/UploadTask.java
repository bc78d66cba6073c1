/*
 * Runs one HTTP upload measurement on its own thread. run() fills a 600 × 1024-byte buffer with
 * random bytes once, opens a chunked streaming output connection to urlString, and writes
 * 1024-byte slices of the buffer until the recorder reports done. Each setup phase goes to
 * ProbeRecorder and each chunk's timing goes to the ChunkListener. interrupt() may be called from
 * another thread at any time: it clears running, closes both streams and disconnects, and it
 * shares the object's monitor with the looped chunk writes. Each setup or write failure stores a
 * FailureEvent with its code through addResult, which also interrupts, so the loop makes at most
 * one pass before recorder.finish gets the last error code.
 */
package app.probe;

import android.net.TrafficStats;

import com.tm.monitoring.RoMonitor;
import com.tm.util.DataCodec;
import com.tm.util.DebugLog;

import dns.HeaderReport;
import json.JsonBuilder;
import netinfo.StorageInfo;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Random;

public final class UploadTask extends CancellableTask {
	private final ProbeRecorder recorder;
	private final List results;
	private final String urlString;
	private final ProbeRecorder.ChunkListener chunkListener;
	/**
	 * Cleared by interrupt() and read by the writing thread between chunks; volatile so the change
	 * is seen without locking.
	 */
	private volatile boolean running = true;
	private OutputStream outStream = null;
	private InputStream inStream = null;
	private HttpURLConnection connection = null;
	/**
	 * Filled from the finished connection in run() and returned as JSON by getStats().
	 */
	private final HeaderReport trafficMonitor = new HeaderReport();

	UploadTask(ProbeRecorder recorder, ProbeRecorder.ChunkListener chunkListener, String urlString, List results) {
		this.recorder = recorder;
		this.chunkListener = chunkListener;
		this.urlString = urlString;
		this.results = results;
	}

	@Override
	public synchronized void interrupt() {
		this.running = false;
		DebugLog.logWarning("RO.ULMultiTask", "Interrupt()");
		DataCodec.closeQuietly(this.inStream);
		DataCodec.closeQuietly(this.outStream);
		if(this.connection != null) {
			DebugLog.logWarning("RO.ULMultiTask", "Disconnect HttpURLConnection.");

			try {
				this.connection.disconnect();
				this.connection = null;
			} catch (Exception e) {
				DebugLog.logDebug("RO.ULMultiTask", "Could not disconnect.");
			}
		}

		DebugLog.logWarning("RO.ULMultiTask", "Interrupt done.");
	}

	JsonBuilder getStats() {
		return this.trafficMonitor.toJsonObject();
	}

	/**
	 * Stores the failure only when both the list and the result are non-null, but always
	 * interrupts, so every failure path in run() also stops the loop.
	 */
	public void addResult(FailureEvent result) {
		if(this.results != null && result != null) {
			this.results.add(result);
		}

		this.interrupt();
	}

	@Override
	public void run() {
		DebugLog.logWarning("RO.ULMultiTask", "run()");
		Thread th = Thread.currentThread();
		int err = 0;
		String msg = "";
		// The buffer is filled once with random bytes seeded from the wall clock and reused for
		// every chunk.
		int dim = 614400;
		byte incomingDataBuffer[] = new byte[dim];
		(new Random(StorageInfo.getCurrentTimeMillis())).nextBytes(incomingDataBuffer);

		while(!th.isInterrupted() && this.running) {
			// Phases 0 to 4 mark loop start, URL parsed, connection configured, connected and
			// output stream obtained; each records elapsed time with the total and mobile
			// transmitted byte counters.
			this.recorder.recordPhase(0, StorageInfo.getElapsedRealtime(), TrafficStats.getTotalTxBytes(), TrafficStats.getMobileTxBytes());
			URL url;

			try {
				DebugLog.logWarning("RO.ULMultiTask", "URL=" + this.urlString);
				url = new URL(this.urlString);
				this.recorder.recordPhase(1, StorageInfo.getElapsedRealtime(), TrafficStats.getTotalTxBytes(), TrafficStats.getMobileTxBytes());
			} catch (Exception ex) {
				err = 501;
				msg = ex.getMessage();
				this.addResult(FailureEvent.fromException(err, ex));
				RoMonitor.logException(ex);
				break;
			}

			try {
				this.connection = (HttpURLConnection)url.openConnection();
				this.connection.setDoOutput(true);
				// A chunk length of 0 selects the default chunk size, so the body is streamed
				// without a fixed length.
				this.connection.setChunkedStreamingMode(0);
				this.recorder.recordPhase(2, StorageInfo.getElapsedRealtime(), TrafficStats.getTotalTxBytes(), TrafficStats.getMobileTxBytes());
				this.connection.connect();
				this.recorder.recordPhase(3, StorageInfo.getElapsedRealtime(), TrafficStats.getTotalTxBytes(), TrafficStats.getMobileTxBytes());
			} catch (Exception ex) {
				err = 502;
				msg = ex.getMessage();
				this.addResult(FailureEvent.fromException(err, ex));
				RoMonitor.logException(ex);
				break;
			}

			try {
				this.outStream = this.connection.getOutputStream();
				this.recorder.recordPhase(4, StorageInfo.getElapsedRealtime(), TrafficStats.getTotalTxBytes(), TrafficStats.getMobileTxBytes());
			} catch (Exception ex) {
				err = 504;
				msg = ex.getMessage();
				this.addResult(FailureEvent.fromException(err, ex));
				RoMonitor.logException(ex);
				break;
			}

			try {
				long tsS = StorageInfo.getElapsedRealtime();
				int i = 0;
				// The first chunk is written before the loop and without the lock, so at least one
				// chunk is sent before interruption or isDone() is checked.
				this.outStream.write(incomingDataBuffer, i, 1024);
				long nextOffset = StorageInfo.getElapsedRealtime();
				this.chunkListener.onChunkWritten(tsS, nextOffset, 1024);
				i += 1024;

				do {
					if(th.isInterrupted() || !this.running) {
						break;
					}

					tsS = StorageInfo.getElapsedRealtime();
					// Holding the monitor keeps interrupt() from closing outStream in the middle
					// of this write.
					synchronized(this) {
						this.outStream.write(incomingDataBuffer, i, 1024);
					}

					nextOffset = StorageInfo.getElapsedRealtime();
					this.chunkListener.onChunkWritten(tsS, nextOffset, 1024);
					// advance by one chunk, start over when the following chunk would reach the end of the buffer
					int nextIndex = i + 1024;
					// In effect i moves forward by 1024 per chunk; the reset fires once i + 2048
					// reaches 614400, that is at i = 612352, so offsets cycle 0, 1024, …, 612352,
					// 0.
					i += 2048;
					if(i >= dim) {
						i = 0;
					} else {
						i = nextIndex;
					}
				} while(!this.recorder.isDone());
			} catch (Exception ex) {
				err = 505;
				msg = ex.getMessage();
				this.addResult(FailureEvent.fromException(err, ex));
				RoMonitor.logException(ex);
				break;
			}

			try {
				// Non-200 responses are drained from the error stream. Any exception in this
				// block, including one from a connection already cleared by interrupt(), is only
				// logged and leaves err unchanged.
				if(this.connection.getResponseCode() != 200) {
					this.inStream = this.connection.getErrorStream();
				} else {
					this.inStream = this.connection.getInputStream();
				}

				byte[] responseBuffer = new byte[10];
				this.recorder.recordResponseRead(StorageInfo.getElapsedRealtime(), TrafficStats.getTotalTxBytes(), TrafficStats.getMobileTxBytes());

				// drain the response
				while(this.inStream != null && this.inStream.read(responseBuffer) > 0) {
					;
				}

				this.recorder.recordResponseRead(StorageInfo.getElapsedRealtime(), TrafficStats.getTotalTxBytes(), TrafficStats.getMobileTxBytes());
			} catch (Exception ex) {
				RoMonitor.logException(ex);
			}

			// Headers are collected before interrupt(), which sets connection to null.
			this.trafficMonitor.collectFromConnection(url, this.connection);
			this.interrupt();
		}

		// err and msg stay 0 and "" unless a failure path set them.
		this.recorder.finish(err, msg);
	}
}
