package app.compat

import android.content.Context
import android.media.AudioManager
import platform.api.CounterSource

/**
 * Adapter that exposes the platform [AudioManager] as a [CounterSource].
 *
 * This is a thin passthrough: it only forwards calls to the underlying [AudioManager],
 * which is resolved lazily from the system audio service (`Context.AUDIO_SERVICE`).
 */
class AudioModeController(private val context: Context) : CounterSource {

    private val audioManager: AudioManager? by lazy {
        context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    }

    /**
     * Returns the current audio mode of the system, or [AudioManager.MODE_INVALID] when there
     * is no audio manager.
     */
    override fun getCount(): Int = audioManager?.mode ?: AudioManager.MODE_INVALID

    /**
     * Sets the volume of the given stream type.
     *
     * When the audio manager is unavailable this is a no-op.
     *
     * @param type the audio stream whose volume should be adjusted
     * @param percent the volume index to set
     * @param showUI flags controlling whether system volume UI is shown (e.g. `AudioManager.FLAG_SHOW_UI`)
     */
    override fun update(type: Int, percent: Int, showUI: Int) {
        // The platform takes percent as a volume index within 0..getStreamMaxVolume(type), not as
        // a percentage.
        audioManager?.setStreamVolume(type, percent, showUI)
    }

}
