/*
 * Measures one video playback for a speed test and reports progress to resultHandler as numbered
 * messages. startTest either hands the URL to a StreamFetchTask thread or posts a ready
 * VideoStream as message 706. startVideo then starts byte counting, arms the load timeout (722)
 * and prepares a MediaPlayer asynchronously; the player callbacks drive everything after that.
 * onPrepared starts playback, onInfo tracks buffering stalls and position reports,
 * onBufferingUpdate samples buffer progress, and onCompletion or onError mark the run complete,
 * while onDataActivity, repeated every 500 ms on mainHandler, turns byte counters into bit-rate
 * samples. endVideo does its work once, releasing the player, cancelling queued callbacks and
 * fixing the end time, and serialize writes the collected timings, stall figures and sample
 * vectors under "Video".
 */
package app.probe;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Handler;

import app.calltask.MutedSource;
import app.compat.ServiceRegistry;
import app.connectivity.EventTimeline;
import app.connectivity.EventTimeline.EventType;
import app.measurement.SpeedTestConfig;
import app.monitor.events.DataActivityListener;

import com.tm.monitoring.RoMonitor;
import com.tm.monitoring.TrafficBytesCache;
import com.tm.util.DebugLog;

import json.JsonBuilder;
import json.JsonSerializable;

import media.stream.ParsedStream;
import media.stream.StreamFetchTask;
import media.stream.VideoStream;

import netinfo.NetworkUtils;
import netinfo.StorageInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VideoTestTask implements OnBufferingUpdateListener, OnCompletionListener, OnErrorListener, OnInfoListener, OnPreparedListener, OnSeekCompleteListener, OnVideoSizeChangedListener, DataActivityListener, JsonSerializable {
	/**
	 * Interval in ms for position reports and stall-time ticks.
	 */
	private final static int REPORT_PERIOD = 1000;
	/**
	 * Capacity of each sample vector; recordSample drops samples past this count but keeps
	 * advancing sampleIndex.
	 */
	private static final int MAX_SAMPLES = 180;
	private long loadStartTime;
	private long readyTime;
	private long completionTime;
	private final EventTimeline eventLog;
	/**
	 * Delay before timeout message 722. It is replaced by the configured video duration when that
	 * is positive, and is used both in startVideo and again in onPrepared.
	 */
	private long loadTimeoutMs = 60000L;
	private boolean prepared = false;
	private boolean completed = false;
	private boolean stopped = false;
	private boolean stalled = false;
	private String errorMessage = null;
	private final Handler resultHandler;
	private int duration = 0;
	private int position = 0;
	private Uri videoUri = null;
	private JsonBuilder sourceInfo = new JsonBuilder();
	private JsonBuilder deviceInfo = new JsonBuilder();
	private VideoStream streamInfo = null;
	/**
	 * Set at buffering start (701) and cleared at buffering end (702), so it is true during a
	 * stall rather than normal playback; stallTickRunnable keeps rescheduling only while it is
	 * true.
	 */
	private boolean playing = false;
	private int stallCount = 0;
	private long stallTimeMs = 0L;
	private long lastTickMs = 0L;
	/**
	 * Baseline of received plus sent bytes taken in initMeasure; bytesTransferred is measured from
	 * it.
	 */
	private long initialBytes = 0L;
	/**
	 * Stays -1 until initMeasure reads the application uid; onDataActivity skips all byte sampling
	 * while it is not positive.
	 */
	private int appUid = -1;
	private long bytesTransferred = 0L;
	private long lastRxBytes = 0L;
	private long lastSampleTime = 0L;
	private long startTime = 0L;
	private long endTime = 0L;
	/**
	 * Decided once in the constructor: on Wi-Fi the device-wide TrafficStats totals are used,
	 * otherwise per-uid counts from TrafficBytesCache.
	 */
	private boolean useTrafficStats = false;
	private boolean muted = false;
	/**
	 * Makes sure sampleRunnable is started only once per instance; reportFinished removes the
	 * runnable but does not reset this flag.
	 */
	private boolean progressPosted = false;
	private Integer[] bufferPercentVec;
	private Integer[] positionVec;
	private Integer[] playTimeVec;
	private Integer[] timeVec;
	private int sampleIndex;
	private int bufferPercent;
	private MediaPlayer mediaPlayer;
	private SpeedTestConfig config;
	/**
	 * Reason passed to endVideo. isFinalState turns 722, 723, 725 and 726 into the serialized
	 * "can" flag; the default 709 is not among them.
	 */
	private int endReason = 709;
	private final Handler mainHandler;
	private int videoDurationMs = -1;
	private List jitterSamples;
	/**
	 * Takes a byte-counter sample every 500 ms once started, until reportFinished or endVideo
	 * removes it.
	 */
	private final Runnable sampleRunnable = new Runnable() {
		public void run() {
			VideoTestTask.this.onDataActivity(3, ServiceRegistry.getDataSignalProvider().getSubscriptionId());
			VideoTestTask.this.mainHandler.postDelayed(this, 500L);
		}
	};
	private final Runnable positionRunnable = new Runnable() {
		public void run() {
			if(VideoTestTask.this.mediaPlayer != null) {
				int currentPosition = VideoTestTask.this.mediaPlayer.getCurrentPosition();
				VideoTestTask.this.resultHandler.obtainMessage(717, Integer.valueOf(currentPosition)).sendToTarget();
				if(VideoTestTask.this.mediaPlayer.isPlaying()) {
					// Schedules the next report at the next whole second of playback position: at
					// 2350 ms the delay is 1000 − 350 = 650 ms. Rescheduling stops once the player
					// is not playing.
					VideoTestTask.this.mainHandler.postDelayed(this, REPORT_PERIOD - currentPosition % REPORT_PERIOD);
				}
			}

		}
	};
	private final Runnable stallTickRunnable = new Runnable() {
		// Ticks once a second while a stall lasts, so the running stall total is reported during
		// the stall and not only at its end.
		public void run() {
			VideoTestTask.this.updateStallTime();
			if(VideoTestTask.this.playing) {
				VideoTestTask.this.mainHandler.postDelayed(this, REPORT_PERIOD);
			}

		}
	};

	/**
	 * mainHandler uses the no-argument Handler constructor, so this must run on a thread with a
	 * Looper, and every posted runnable runs on that thread. The three timing fields start equal,
	 * so the time getters return 0 before any player event.
	 */
	public VideoTestTask(SpeedTestConfig config, Handler resultHandler, MediaPlayer mp) {
		long now = StorageInfo.getElapsedRealtime();
		this.eventLog = new EventTimeline(StorageInfo.getCurrentTimeMillis(), StorageInfo.getElapsedRealtime());
		this.loadStartTime = now;
		this.readyTime = this.loadStartTime;
		this.completionTime = this.loadStartTime;
		this.completed = false;
		this.stalled = false;
		this.errorMessage = null;
		this.resultHandler = resultHandler;
		this.duration = 0;
		this.prepared = false;
		this.bufferPercentVec = new Integer[MAX_SAMPLES];
		this.positionVec = new Integer[MAX_SAMPLES];
		this.playTimeVec = new Integer[MAX_SAMPLES];
		this.timeVec = new Integer[MAX_SAMPLES];
		this.sampleIndex = 0;
		this.bufferPercent = 0;
		this.mediaPlayer = mp;
		this.config = config;
		if(this.config.getVideoDurMs() > 0L) {
			this.loadTimeoutMs = this.config.getVideoDurMs();
		}

		this.mainHandler = new Handler();
		this.useTrafficStats = NetworkUtils.isWifiConnected();
		DebugLog.logVerbose("RO.VideoTestTask", "VideoTestTask constructor");
		this.muted = this.config instanceof MutedSource;
	}

	private void startPlayback(MediaPlayer mp) {
		this.eventLog.recordEvent(EventType.OnVideoStarted);
		mp.start();
	}

	/**
	 * Stores buffer percent, player position, ms since load start, and ms since ready (0 before
	 * prepare) at sampleIndex.
	 */
	private void recordSample() {
		if(this.sampleIndex < MAX_SAMPLES) {
			this.bufferPercentVec[this.sampleIndex] = Integer.valueOf(this.bufferPercent);
			if(this.mediaPlayer != null) {
				this.positionVec[this.sampleIndex] = Integer.valueOf(this.mediaPlayer.getCurrentPosition());
			} else {
				this.positionVec[this.sampleIndex] = Integer.valueOf(0);
			}

			this.timeVec[this.sampleIndex] = Integer.valueOf((int)(StorageInfo.getElapsedRealtime() - this.loadStartTime));
			if(this.prepared) {
				this.playTimeVec[this.sampleIndex] = Integer.valueOf((int)(StorageInfo.getElapsedRealtime() - this.readyTime));
			} else {
				this.playTimeVec[this.sampleIndex] = Integer.valueOf(0);
			}
		}

		++this.sampleIndex;
	}

	/**
	 * Stops periodic sampling, unregisters from the activity monitor and sends message 724 with
	 * the mean bit rate. It runs when buffering reaches 100% and again from endVideo.
	 */
	private void reportFinished() {
		this.mainHandler.removeCallbacks(this.sampleRunnable);
		RoMonitor.getInstance().getActivityMonitor().removeListener(this);
		this.resultHandler.obtainMessage(724, Long.valueOf(this.getAverageBitrate())).sendToTarget();
	}

	private void applyVideoSize(MediaPlayer mp) {
		// The format size is taken from the player's decoded dimensions only for streams that are
		// neither YouTube nor ParsedStream.
		if(!this.config.isYoutubeVideo() && !(this.streamInfo instanceof ParsedStream)) {
			this.streamInfo.getFormat().setSize(mp.getVideoWidth(), mp.getVideoHeight());
		}

	}

	private void countStall() {
		++this.stallCount;
		this.resultHandler.obtainMessage(721, Integer.valueOf(this.stallCount)).sendToTarget();
	}

	/**
	 * Adds the absolute wall-clock gap since lastTickMs, then moves lastTickMs forward so each
	 * interval counts once; ticks at 10 000 and 11 000 add 1000 ms.
	 */
	private void updateStallTime() {
		if(this.playing) {
			long now = StorageInfo.getCurrentTimeMillis();
			this.stallTimeMs += Math.abs(now - this.lastTickMs);
			this.resultHandler.obtainMessage(720, Long.valueOf(this.stallTimeMs)).sendToTarget();
			this.lastTickMs = now;
		}
	}

	private void fetchVideo(String url) {
		// Fetching runs on its own thread and reports back through resultHandler; this method does
		// not wait for it.
		StreamFetchTask fetchTask = new StreamFetchTask(this.resultHandler, url, this.config);
		Thread fetchThread = new Thread(fetchTask);
		fetchThread.start();
	}

	private void releasePlayer() {
		if(this.mediaPlayer != null) {
			// stop() throws IllegalStateException in states where stopping is not allowed; logging
			// it lets reset and release still run.
			try {
				this.mediaPlayer.stop();
			} catch (IllegalStateException e) {
				RoMonitor.logException(e);
			}

			try {
				this.mediaPlayer.reset();
				this.mediaPlayer.release();
				this.mediaPlayer.setOnCompletionListener(null);
				this.mediaPlayer.setOnErrorListener(null);
				this.mediaPlayer.setOnInfoListener(null);
				this.mediaPlayer.setOnPreparedListener(null);
				this.mediaPlayer.setOnSeekCompleteListener(null);
				this.mediaPlayer.setOnVideoSizeChangedListener(null);
				this.mediaPlayer.setOnBufferingUpdateListener(null);
			} catch (IllegalStateException e) {
				RoMonitor.logException(e);
			}

		}
	}

	/**
	 * Integer mean of the samples, truncated toward zero, or 0 when there are none; 2 000 000 and
	 * 3 000 001 give 2 500 000.
	 */
	private long averageBitrate() {
		double average = 0.0D;
		if(this.jitterSamples != null && !this.jitterSamples.isEmpty()) {
			long sum = 0L;

			for(Long s: (List<Long>) this.jitterSamples) {
				sum += s.longValue();
			}

			average = 1.0D * sum / this.jitterSamples.size();
		}

		return (long)average;
	}

	private int getNetworkMode() {
		return this.config.getVideoRes();
	}

	private long getRxBytes() {
		return this.useTrafficStats?TrafficStats.getTotalRxBytes():TrafficBytesCache.getRxBytes(this.appUid);
	}

	private long getTxBytes() {
		return this.useTrafficStats?TrafficStats.getTotalTxBytes():TrafficBytesCache.getTxBytes(this.appUid);
	}

	private boolean isFinalState() {
		return this.endReason == 722 || this.endReason == 723 || this.endReason == 725 || this.endReason == 726;
	}

	/**
	 * Counters start at 0 and are read only when the uid is positive. On Wi-Fi a first sample is
	 * taken at once, which also starts sampleRunnable; otherwise sampling begins when the activity
	 * monitor calls onDataActivity.
	 */
	private void initMeasure() {
		this.initialBytes = 0L;
		this.lastRxBytes = 0L;
		this.lastSampleTime = StorageInfo.getCurrentTimeMillis();
		this.jitterSamples = new ArrayList<Long>();
		RoMonitor.getInstance().getActivityMonitor().addListener(this);
		this.appUid = RoMonitor.getContext().getApplicationInfo().uid;
		if(this.appUid > 0) {
			this.lastRxBytes = this.getRxBytes();
			this.initialBytes = this.lastRxBytes + this.getTxBytes();
		}

		if(NetworkUtils.isWifiConnected()) {
			this.onDataActivity(3, ServiceRegistry.getDataSignalProvider().getSubscriptionId());
		}
	}

	public void setSourceInfo(JsonBuilder info) {
		// The argument is kept in deviceInfo, and setDeviceInfo keeps its argument in sourceInfo;
		// serialize merges sourceInfo first, then deviceInfo.
		this.deviceInfo = info;
	}

	public void setDeviceInfo(JsonBuilder info) {
		this.sourceInfo = info;
	}

	/**
	 * Returns false with errorMessage set when the stream or its URI is null or the data source
	 * cannot be set. initMeasure and the 722 timeout run before the data source is set, so they
	 * are already active when that failure returns false. True only means asynchronous preparation
	 * began; onPrepared or onError follows.
	 */
	public boolean startVideo(VideoStream video, Context context) {
		Integer zero = Integer.valueOf(0);
		if(video != null && video.getUri() != null) {
			this.streamInfo = video;
			this.initMeasure();
			this.resultHandler.sendEmptyMessageDelayed(722, this.loadTimeoutMs);
			this.loadStartTime = StorageInfo.getElapsedRealtime();
			this.readyTime = this.loadStartTime;
			this.completionTime = this.loadStartTime;
			this.completed = false;
			this.stalled = false;
			this.errorMessage = null;
			this.duration = 0;

			// Slots are refilled with zeros so unused ones serialize as 0 rather than null.
			for(int i = 0; i < MAX_SAMPLES; ++i) {
				this.bufferPercentVec[i] = zero;
				this.positionVec[i] = zero;
				this.playTimeVec[i] = zero;
				this.timeVec[i] = zero;
			}

			this.prepared = false;
			this.sampleIndex = 0;
			this.bufferPercent = 0;
			if(this.mediaPlayer == null) {
				try {
					this.videoUri = video.getUri();
					this.mediaPlayer = new MediaPlayer();
					this.mediaPlayer.setDataSource(context, this.videoUri);
					if(this.mediaPlayer == null) {
						this.errorMessage = "MediaPlayer creation failed for url:" + video.getUri();
						return false;
					}
				} catch (Exception e) {
					RoMonitor.logException(e);
					this.errorMessage = e.getMessage();
					return false;
				}
			} else {
				// reset() returns a reused player to the Idle state, which setDataSource requires.
				this.mediaPlayer.reset();

				try {
					this.videoUri = video.getUri();
					this.mediaPlayer.setDataSource(context, this.videoUri);
				} catch (Exception e) {
					RoMonitor.logException(e);
					this.errorMessage = e.getMessage();
					return false;
				}
			}

			// Listeners are registered before prepareAsync so onPrepared and onError cannot be
			// missed; the buffering listener is added only once onPrepared runs.
			this.mediaPlayer.setOnCompletionListener(this);
			this.mediaPlayer.setOnErrorListener(this);
			this.mediaPlayer.setOnInfoListener(this);
			this.mediaPlayer.setOnPreparedListener(this);
			this.mediaPlayer.setOnSeekCompleteListener(this);
			this.mediaPlayer.setOnVideoSizeChangedListener(this);
			this.mediaPlayer.prepareAsync();
			DebugLog.logVerbose("RO.VideoTestTask", "video started");
			return true;
		} else {
			this.errorMessage = "VideoTestTask start failed - stream invalid";
			return false;
		}
	}

	@Override
	public void serialize(JsonBuilder parentJson) {
		JsonBuilder json = new JsonBuilder();
		json.putInt("v", 7);
		json.putString("burl", this.config.getVideoUrl());
		VideoStream video = this.getStreamInfo();
		if(video != null) {
			video.serialize(json);
		}

		// LT, PT and ST come from getLoadTime, getCompletionTime and getBufferTime, and "can" from
		// isFinalState().
		json.putTimestamp("dt", this.startTime).putTimestamp("dtE", this.endTime).putInt("cfgres", this.getNetworkMode()).putBoolean("can", this.isFinalState()).putInt("LE", this.duration).putLong("LT", this.getLoadTime()).putInt("PT", this.getCompletionTime()).putInt("POT", this.position).putInt("ST", this.getBufferTime()).putLong("STBuff", this.stallTimeMs).putInt("STCnt", this.stallCount).putString("er", this.errorMessage);
		if(this.bufferPercentVec != null && this.positionVec != null && this.playTimeVec != null && this.timeVec != null) {
			// Each vector is written as one "|"-joined string covering all 180 slots, zeros
			// included.
			json.putJoined("BUF_VEC", "|", Arrays.asList(this.bufferPercentVec));
			json.putJoined("POT_VEC", "|", Arrays.asList(this.positionVec));
			json.putJoined("PT_VEC", "|", Arrays.asList(this.playTimeVec));
			json.putJoined("T_VEC", "|", Arrays.asList(this.timeVec));
		}

		json.merge(this.sourceInfo);
		json.merge(this.deviceInfo);
		if(this.eventLog != null) {
			json.putString("VideoTs", this.eventLog.serialize());
		}

		parentJson.putObject("Video", json);
	}

	public void cancel() {
		// Reason 726 records an OnCanceled event and counts as a final state.
		this.endVideo(726);
	}

	public void endVideo(int endReason) {
		// endReason is overwritten on every call, but only the first call does the rest. If
		// playback had not completed, duration and position are read from the player and
		// onCompletion is called with completed already true, so it does not schedule message 709.
		this.endReason = endReason;
		if(!this.stopped) {
			this.resultHandler.removeMessages(709);
			this.resultHandler.removeMessages(704);
			this.prepared = true;
			this.stopped = true;
			if(!this.completed) {
				this.completionTime = StorageInfo.getElapsedRealtime();
				this.completed = true;
				if(this.mediaPlayer != null) {
					this.duration = this.mediaPlayer.getDuration();
					this.position = this.mediaPlayer.getCurrentPosition();
					this.onCompletion(this.mediaPlayer);
				}
			}

			this.releasePlayer();
			this.reportFinished();
			if(this.mainHandler != null) {
				this.mainHandler.removeCallbacks(this.positionRunnable);
				this.mainHandler.removeCallbacks(this.sampleRunnable);
				this.mainHandler.removeCallbacks(this.stallTickRunnable);
				// Clears any other runnable or message still queued on mainHandler.
				this.mainHandler.removeCallbacksAndMessages(null);
			}

			this.endTime = StorageInfo.getCurrentTimeMillis();
			// Only timeout (722) and cancel (726) add an event to the timeline.
			if(this.endReason == 722) {
				this.eventLog.recordEvent(EventType.OnTimeOut);
			} else if(this.endReason == 726) {
				this.eventLog.recordEvent(EventType.OnCanceled);
			}

			this.eventLog.setEndTime(this.endTime);
			DebugLog.logVerbose("RO.VideoTestTask", "VideoTestTask endVideo()");
		}
	}

	public long getAverageBitrate() {
		return this.averageBitrate();
	}

	public long getBytesTransferred() {
		return this.bytesTransferred;
	}

	public long getLoadTime() {
		// Stays 0 until onPrepared moves readyTime past loadStartTime.
		return this.readyTime > this.loadStartTime?this.readyTime - this.loadStartTime:0L;
	}

	public int getCompletionTime() {
		// Time from ready to completion, 0 until completed is set.
		return this.completionTime > this.readyTime && this.completed?(int)(this.completionTime - this.readyTime):0;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// Lower percentages are ignored, so bufferPercent only rises and each report at or above
		// it is sampled. At 100% message 713 is sent and bit-rate sampling stops through
		// reportFinished.
		if(percent >= this.bufferPercent) {
			this.bufferPercent = percent;
			if(this.resultHandler != null) {
				this.resultHandler.obtainMessage(716, Integer.valueOf(percent)).sendToTarget();
				if(percent == 100) {
					this.resultHandler.sendEmptyMessage(713);
					this.reportFinished();
				}
			}

			this.recordSample();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Pending 704, 722, 723 and 709 are removed; 709 is sent again 1 s later only on the first
		// completion. stalled is set when elapsed time from ready to completion differs from the
		// media duration by 1000 ms or more: ready 5000, completion 37 500 and duration 30 000
		// give 2500, so stalled.
		this.eventLog.recordEvent(EventType.OnCompletion);
		this.resultHandler.removeMessages(704);
		this.resultHandler.removeMessages(722);
		this.resultHandler.removeMessages(723);
		this.resultHandler.removeMessages(709);
		this.resultHandler.sendEmptyMessage(715);
		if(!this.completed) {
			this.resultHandler.sendEmptyMessageDelayed(709, 1000L);
		}

		this.completed = true;
		this.completionTime = StorageInfo.getElapsedRealtime();
		this.duration = mp.getDuration();
		this.position = this.duration;
		long deltaTime = this.completionTime - this.readyTime;
		DebugLog.logVerbose("RO.VideoTestTask", "CompletionTime[ms]: " + deltaTime);
		DebugLog.logVerbose("RO.VideoTestTask", "VideoTestTask: CompletionTime[ms]: " + deltaTime);
		long diff = deltaTime - mp.getDuration();
		if(diff < 1000L && diff > -1000L) {
			DebugLog.logVerbose("RO.VideoTestTask", " videotest no stalls");
			this.stalled = false;
		} else {
			this.stalled = true;
			DebugLog.logVerbose("RO.VideoTestTask", " videotest with stalls");
		}

	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Stores "what|extra" as errorMessage and applies the same ±1000 ms stalled rule as
		// onCompletion. Message 723 follows 1 s later unless already completed. Returning true
		// marks the error as handled, so the player does not call onCompletion.
		this.eventLog.recordValues(EventType.OnError, new int[]{what, extra});
		this.resultHandler.removeMessages(704);
		if(!this.completed) {
			this.resultHandler.sendEmptyMessageDelayed(723, 1000L);
		}

		this.errorMessage = what + "|" + extra;
		this.completionTime = StorageInfo.getElapsedRealtime();
		if(mp != null) {
			this.duration = mp.getDuration();
			this.position = mp.getCurrentPosition();
		}

		long diff = this.completionTime - this.readyTime - this.duration;
		this.completed = true;
		this.stalled = diff >= 1000L || diff <= -1000L;
		DebugLog.logVerbose("RO.VideoTestTask", "VideoTestTask onError()");
		return true;
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		this.eventLog.recordValues(EventType.OnInfo, new int[]{what, extra});
		// The codes are MediaPlayer's MEDIA_INFO_VIDEO_RENDERING_START (3),
		// MEDIA_INFO_BUFFERING_START (701) and MEDIA_INFO_BUFFERING_END (702).
		switch(what) {
			case 3:
				this.resultHandler.sendEmptyMessage(714);
				this.mainHandler.postDelayed(this.positionRunnable, 100L);
				break;
			case 701:
				// Each buffering start counts as one stall and starts the one-second stall ticks
				// after 100 ms.
				this.playing = true;
				this.lastTickMs = StorageInfo.getCurrentTimeMillis();
				this.countStall();
				this.mainHandler.postDelayed(this.stallTickRunnable, 100L);
				break;
			case 702:
				// A final update adds the time since the last tick before ticking stops.
				this.updateStallTime();
				this.mainHandler.removeCallbacks(this.stallTickRunnable);
				this.playing = false;
		}

		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		this.eventLog.recordEvent(EventType.OnPrepared);
		this.readyTime = StorageInfo.getElapsedRealtime();
		long loadTime = this.readyTime - this.loadStartTime;
		DebugLog.logVerbose("RO.VideoTestTask", "Time to load video[ms]:" + loadTime);
		DebugLog.logVerbose("RO.VideoTestTask", "VideoTestTask: Time to load video[ms]:" + loadTime);
		this.resultHandler.obtainMessage(700, Long.valueOf(loadTime)).sendToTarget();
		this.resultHandler.sendEmptyMessage(712);
		this.resultHandler.removeMessages(709);
		this.resultHandler.removeMessages(722);
		if(!this.prepared) {
			this.resultHandler.sendEmptyMessageDelayed(722, this.loadTimeoutMs);
		}

		this.prepared = true;
		if(this.muted) {
			this.mediaPlayer.setVolume(0.0F, 0.0F);
		}

		this.videoDurationMs = this.mediaPlayer.getDuration();
		this.applyVideoSize(this.mediaPlayer);
		this.mediaPlayer.setOnBufferingUpdateListener(this);
		this.startPlayback(this.mediaPlayer);
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		// A 0×0 size report is not recorded.
		if(width != 0 || height != 0) {
			this.eventLog.recordValues(EventType.OnVideoSizeChanged, new int[]{width, height});
		}

	}

	@Override
	public void onDataActivity(int direction, int callState) {
		DebugLog.logVerbose("RO.VideoTestTask", "dir:" + direction);
		// direction is only logged here, callState is not used.
		if(this.appUid > 0) {
			long rxBytes = this.getRxBytes();
			long txBytes = this.getTxBytes();
			long currentTotal = rxBytes + txBytes;
			// Counts sent and received bytes since the baseline and sends it as 719, while the
			// rate below uses received bytes only.
			this.bytesTransferred = currentTotal - this.initialBytes;
			DebugLog.logVerbose("RO.VideoTestTask", "bytes: " + this.bytesTransferred);
			this.resultHandler.obtainMessage(719, Long.valueOf(this.bytesTransferred)).sendToTarget();
			long now = StorageInfo.getCurrentTimeMillis();
			// elapsed time in whole seconds; below one second the rate comes out infinite or zero and is skipped
			float durationSeconds = Math.abs(now - this.lastSampleTime) / 1000L;
			// 1500 ms since the last accepted sample truncates to 1 s, and 250 000 new received
			// bytes then give 2 000 000 bit/s. lastSampleTime and lastRxBytes advance only when a
			// sample is accepted, so a skipped call widens the next window.
			long bitsPerSecond = (long)(Math.abs(rxBytes - this.lastRxBytes) * 8L / durationSeconds);
			if(bitsPerSecond > 0L && bitsPerSecond < Long.MAX_VALUE) {
				if(this.jitterSamples != null) {
					this.jitterSamples.add(Long.valueOf(bitsPerSecond));
				}

				DebugLog.logVerbose("RO.VideoTestTask", "bytes/ms: " + bitsPerSecond);
				this.resultHandler.obtainMessage(718, Long.valueOf(bitsPerSecond)).sendToTarget();
				this.lastSampleTime = now;
				this.lastRxBytes = rxBytes;
			}

			// The first call starts the repeating 500 ms sample after 100 ms.
			if(!this.progressPosted) {
				this.progressPosted = true;
				this.mainHandler.postDelayed(this.sampleRunnable, 100L);
			}
		}

	}

	public int getStallCount() {
		return this.stallCount;
	}

	public int getStallTime() {
		return (int)this.stallTimeMs;
	}

	public int getBufferTime() {
		// Time from ready to completion minus playback position: ready 5000, completion 37 500 and
		// position 30 000 give 2500 ms.
		return this.completionTime > this.readyTime?(int)(this.completionTime - this.readyTime) - this.position:0;
	}

	public VideoStream getStreamInfo() {
		return this.streamInfo;
	}

	public int getDuration() {
		return this.duration;
	}

	public void startTest() {
		// Records the start time and OnInit. When config marks a YouTube video, the URL is
		// resolved on a background fetch thread; otherwise a VideoStream with the configured URL
		// and title is posted as message 706 without fetching.
		this.startTime = StorageInfo.getCurrentTimeMillis();
		this.eventLog.recordEvent(EventType.OnInit);
		if(this.config.isYoutubeVideo()) {
			this.fetchVideo(this.config.getVideoUrl());
		} else {
			VideoStream video = new VideoStream();
			video.setUrl(this.config.getVideoUrl());
			video.setTitle(this.config.getVideoTitle());
			this.resultHandler.obtainMessage(706, video).sendToTarget();
		}

	}
}
