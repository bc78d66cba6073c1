/*
 * Computes byte caps for speed-test download and upload from a SpeedTestConfig. Each cap picks the
 * Wi-Fi, 2G/3G or 4G/5G megabyte setting according to the current connection. Each cap is worked
 * out lazily on first access and then cached for the life of the object, so a later network change
 * doesn't alter it.
 */
package dns;

import app.measurement.SpeedTestConfig;
import network.NetworkTypes.NetworkType;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import netinfo.NetworkUtils;

public final class TrafficLimits {

	private final Lazy downloadLimit$delegate;
	private final Lazy uploadLimit$delegate;
	private final SpeedTestConfig stConfiguration;

	/**
	 * Wi-Fi is checked first; only when it is not connected does the cellular network class pick
	 * the setting.
	 */
	final class DownloadLimitProvider extends Lambda implements Function0 {

		@Override
		public final Long invoke() {
			int limitMb;
			if (NetworkUtils.isWifiConnected()) {
				limitMb = getConfiguration(TrafficLimits.this).getDlMbMaxWifi();
			} else {
				NetworkType networkClass = NetworkUtils.getCurrentNetworkType().getNetworkClass();
				// Any other class, including an unrecognized one, uses the 4G/5G setting.
				if (networkClass == NetworkType.CLASS_2G || networkClass == NetworkType.CLASS_3G) {
					limitMb = getConfiguration(TrafficLimits.this).getDlMbMaxCell2g3g();
				} else {
					limitMb = getConfiguration(TrafficLimits.this).getDlMbMaxCell4g5g();
				}

			}

			// Converts megabytes to bytes in long arithmetic: a setting of 10 gives 10 × 1048576 =
			// 10485760.
			long l = 1048576L;
			return l * limitMb;
		}

		DownloadLimitProvider() {
			super(0);
		}
	}

	/**
	 * Same selection as DownloadLimitProvider, reading the upload settings.
	 */
	final class UploadLimitProvider extends Lambda implements Function0 {

		@Override
		public final Long invoke() {
			int limitMb;
			if (NetworkUtils.isWifiConnected()) {
				limitMb = getConfiguration(TrafficLimits.this).getUlMbMaxWifi();
			} else {
				NetworkType networkClass = NetworkUtils.getCurrentNetworkType().getNetworkClass();
				if (networkClass == NetworkType.CLASS_2G || networkClass == NetworkType.CLASS_3G) {
					limitMb = getConfiguration(TrafficLimits.this).getUlMbMaxCell2g3g();
				} else {
					limitMb = getConfiguration(TrafficLimits.this).getUlMbMaxCell4g5g();
				}

			}

			long l = 1048576L;
			return l * limitMb;
		}

		UploadLimitProvider() {
			super(0);
		}
	}

	public final long getDownloadLimit() {
		return ((Number) this.downloadLimit$delegate.getValue()).longValue();
	}

	public final long getUploadLimit() {
		return ((Number) this.uploadLimit$delegate.getValue()).longValue();
	}

	public TrafficLimits(SpeedTestConfig stConfiguration) {
		Intrinsics.checkNotNullParameter(stConfiguration, "stConfiguration");
		this.stConfiguration = stConfiguration;
		this.downloadLimit$delegate = LazyKt.lazy(new DownloadLimitProvider());
		this.uploadLimit$delegate = LazyKt.lazy(new UploadLimitProvider());
	}

	/**
	 * Static accessor that the inner providers use to reach the configuration.
	 */
	public static final SpeedTestConfig getConfiguration(TrafficLimits limits) {
		return limits.stConfiguration;
	}
}
