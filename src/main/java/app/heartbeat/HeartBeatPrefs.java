/*
 * Persists heartbeat state in the private shared-preferences file tm_heartbeat_prefs, obtained
 * through the monitoring context. loadState and saveState map each HeartBeatData field to its own
 * key, storing the mode as its enum ordinal and the response as NO_WRAP Base64. The activation
 * code lives under a separate key. clearStorage wipes every key and then deletes the backing XML
 * file.
 */
package app.heartbeat;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.tm.monitoring.RoMonitor;

import java.io.File;

abstract class HeartBeatPrefs {
  // drop all heartbeat data
  static void clearStorage() {
    SharedPreferences preferences = getPreferences();
    SharedPreferences.Editor editor = preferences.edit();
    editor.clear();
    editor.apply();

    // do not keep any relics of heartbeats. delete the preference files as well
    String path = RoMonitor.getContext().getFilesDir().getParent() + "/shared_prefs/tm_heartbeat_prefs.xml";
    File heartbeat_storage = new File(path);
    heartbeat_storage.delete();

    path = RoMonitor.getContext().getFilesDir().getParent() + "/shared_prefs/tm_heartbeat_prefs.xml.bak";
    heartbeat_storage = new File(path);
    heartbeat_storage.delete();
  }

  static long getActivationCode() {
    // Returns -1 when no code was ever saved, and -1 matches neither the activation codes nor the
    // deactivation code.
    return getLongValue("KEY_ACTIVATION_CODE", -1);
  }

  static private long getLongValue(String key, long defaultValue) {
    return getPreferences().getLong(key, defaultValue);
  }

  static private SharedPreferences getPreferences() {
    Context context = RoMonitor.getContext();
    return context.getSharedPreferences("tm_heartbeat_prefs", Context.MODE_PRIVATE);
  }

  static HeartBeatData loadState() {
    SharedPreferences prefs = getPreferences();
    HeartBeatData state = new HeartBeatData();
    state.activationTs = prefs.getLong("KEY_ACTICATION_TS", 0L);
    state.deactivationTs = prefs.getLong("KEY_DEACTIVATION_TS", 0L);
    state.lastTransmissionTs = prefs.getLong("KEY_LAST_TRANSMISSION_TS", 0L);
    state.lastTransmissionResponse = new String(Base64.decode(prefs.getString("KEY_LAST_TRANSMISSION_RESPONSE", ""), Base64.NO_WRAP));
    // The stored ordinal indexes HeartBeatState.values(), so reordering that enum would change the
    // meaning of saved data; an absent key gives 0, which is INACTIVE.
    state.state = HeartBeatMonitor.HeartBeatState.values()[prefs.getInt("KEY_HEARTBEAT_STATE", 0)];
    return state;
  }

  static void saveState(HeartBeatData state) {
    SharedPreferences prefs = getPreferences();
    SharedPreferences.Editor editor = prefs.edit();
    editor.putLong("KEY_ACTICATION_TS", state.activationTs);
    editor.putLong("KEY_DEACTIVATION_TS", state.deactivationTs);
    editor.putLong("KEY_LAST_TRANSMISSION_TS", state.lastTransmissionTs);
    editor.putString("KEY_LAST_TRANSMISSION_RESPONSE", Base64.encodeToString(state.lastTransmissionResponse.getBytes(), Base64.NO_WRAP));
    editor.putInt("KEY_HEARTBEAT_STATE", state.state.ordinal());
    editor.apply();
  }

  static void saveActivationCode(long code) {
    putLongValue("KEY_ACTIVATION_CODE", code);
  }

  static private void putLongValue(String key, long value) {
    SharedPreferences preferences = getPreferences();
    SharedPreferences.Editor editor = preferences.edit();
    editor.putLong(key, value);
    editor.apply();
  }
}
