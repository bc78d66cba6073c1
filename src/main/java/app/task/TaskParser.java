/*
 * Turns JSON task descriptions into task configuration objects. parseTask reads the "type" key and
 * dispatches to parseAutoTest, parseConnectionTest, parseDelete or parseBaseTask. The first three
 * also call parseBaseTask (parseAutoTest only when "auto_cfg" is present), which fills the shared
 * fields and pulls in parseRule, parseNotification with parseAction, and parseLocation.
 * parseTaskList applies parseTask to each element of a "tasks" array, and parse is the entry point
 * when no RemoteTask is at hand. Missing keys fall back to org.json's opt defaults, while a
 * wrongly typed "tasks", "auto_cfg" or "notif_action" value throws JSONException.
 */
package app.task;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.calltask.AutoTestConfig;
import app.notification.AutoTestEntry;
import app.notification.DeleteRequest;
import app.notification.GeoFencingElement;
import app.notification.NotificationAction;
import app.notification.NotificationConfig;
import app.notification.TaskConfig;
import app.notification.TaskConfigImpl;
import app.notification.TaskRecord;
import app.notification.TaskRule;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import location.GeoArea;

import remotetask.RemoteTask;

public final class TaskParser {

   public static final TaskParser.Companion Companion = new TaskParser.Companion((DefaultConstructorMarker)null);

   // a set bit 2 in the mask means that no remote task was given and an empty one is used
   public static TaskConfig parseDefault(TaskParser parser, JSONObject jsonObject, RemoteTask remoteTask, int mask, Object unused) throws JSONException {
      if((mask & 2) != 0) {
         remoteTask = new RemoteTask(0L, 0L, 0L, null, 0L, null, 63, null);
      }

      // parseTask still rejects a null remoteTask, so any caller passing null here must set bit 2.
      return parser.parseTask(jsonObject, remoteTask);
   }

   /**
    * Entry point without a RemoteTask: passes null with mask 2 so parseDefault substitutes a
    * freshly built empty RemoteTask; the trailing argument is ignored.
    */
   public final TaskConfig parse(JSONObject job) throws JSONException {
      Intrinsics.checkNotNullParameter(job, "jsonObject");
      return parseDefault(this, job, null, 2, (Object)null);
   }

   public final TaskConfig parseTask(JSONObject job, RemoteTask remoteTask) throws JSONException {
      Intrinsics.checkNotNullParameter(job, "jsonObject");
      Intrinsics.checkNotNullParameter(remoteTask, "remoteTask");
      // A missing "type" becomes the empty string, so fromValue always gets a non-null string;
      // which TaskType that maps to is decided by fromValue.
      String taskType =  job.optString("type", "");
      Intrinsics.checkNotNull(taskType);

      TaskConfig task;
      // EventTask and Unknown share the plain base-task parse; the other branches return an
      // AutoTestEntry, a TaskRecord or a DeleteRequest, each as a TaskConfig. A TaskType constant
      // without a case here ends in NoWhenBranchMatchedException, so a new type needs its own
      // branch.
      switch(TaskConfig.TaskType.Companion.fromValue(taskType)) {
      case AutoTestTask:
         task = this.parseAutoTest(job, remoteTask);
         break;
      case ConnectionTestTask:
         task = (TaskConfig)this.parseConnectionTest(job);
         break;
      case DeleteTask:
         task = (TaskConfig)this.parseDelete(job);
         break;
      case EventTask:
         task = (TaskConfig)this.parseBaseTask(job);
         break;
      case Unknown:
         task = (TaskConfig)this.parseBaseTask(job);
         break;
      default:
         throw new NoWhenBranchMatchedException();
      }

      return task;
   }

   public final List parseTaskList(JSONObject jsonObj, RemoteTask remoteTask) throws JSONException {
      Intrinsics.checkNotNullParameter(jsonObj, "jsonObj");
      Intrinsics.checkNotNullParameter(remoteTask, "remoteTask");
      List res = (List)(new ArrayList());
      // A missing "tasks" key yields an empty list; a "tasks" value that is not an array, or an
      // element that is not an object, makes org.json throw JSONException and aborts the whole
      // list.
      if(jsonObj.has("tasks")) {
         JSONArray tasksArr = jsonObj.getJSONArray("tasks");
         int count = tasksArr.length();

         for(int i = 0; i < count; ++i) {
            JSONObject job = tasksArr.getJSONObject(i);
            if(job != null) {
               // Every task in the list is given the same remoteTask instance.
               res.add(this.parseTask(job, remoteTask));
            }
         }
      }

      return res;
   }

   public final NotificationConfig parseNotification(JSONObject jsonObject) throws JSONException {
      Intrinsics.checkNotNullParameter(jsonObject, "jsonObject");
      // optString without a fallback gives "" for missing keys, so the checkNotNull calls below
      // pass when fields are absent.
      String notifType = jsonObject.optString("type");
      String notifTickerText = jsonObject.optString("notif_ticker_text");
      String notifTitle = jsonObject.optString("notif_title");
      String notifSummary = jsonObject.optString("notif_summary");
      String notifContent = jsonObject.optString("content");
      String notifUrl = jsonObject.optString("url");
      int notifTone = jsonObject.optInt("notif_tone", 0);
      // Only exactly 1 turns the tone on; 0, a missing key or any other number such as 2 give
      // false.
      boolean notifToneBool = notifTone == 1;
      
      NotificationAction notifAction;
      // The action is optional and stays null when absent; when present it must be a JSON object,
      // or getJSONObject throws.
      if(jsonObject.has("notif_action")) {
         JSONObject obj = jsonObject.getJSONObject("notif_action");
         Intrinsics.checkNotNullExpressionValue(obj, "getJSONObject(...)");
         notifAction = this.parseAction(obj);
      } else {
         notifAction = null;
      }

      Intrinsics.checkNotNull(notifTickerText);
      Intrinsics.checkNotNull(notifTitle);
      Intrinsics.checkNotNull(notifSummary);
      Intrinsics.checkNotNull(notifContent);
      Intrinsics.checkNotNull(notifUrl);
      Intrinsics.checkNotNull(notifType);
      return new NotificationConfig(notifTickerText, notifTitle, notifSummary, notifContent, notifUrl, notifToneBool, notifAction, notifType);
   }

   public final AutoTestEntry parseAutoTest(JSONObject jsonObject, RemoteTask remoteTask) throws JSONException {
      Intrinsics.checkNotNullParameter(jsonObject, "jsonObject");
      Intrinsics.checkNotNullParameter(remoteTask, "remoteTask");
      AutoTestEntry res;
      // Without "auto_cfg" the result has a null AutoTestConfig and a TaskConfigImpl built only
      // from its defaults, so every other key of the task, name and id included, is ignored.
      if(jsonObject.has("auto_cfg")) {
         JSONObject jsonCfg = jsonObject.getJSONObject("auto_cfg");
         Intrinsics.checkNotNullExpressionValue(jsonCfg, "getJSONObject(...)");
         // The builder starts from auto_cfg, but id, start, duration and area are read from the
         // outer task object, each -1 when missing.
         AutoTestConfig testConfig = (new AutoTestConfig.Builder(jsonCfg)).withId(jsonObject.optLong("id", -1L)).withStartLong(jsonObject.optLong("start_long", -1L)).withDurationMin(jsonObject.optLong("dur_min", -1L)).withArea(new GeoArea(jsonObject.optDouble("center_lat", -1.0D),jsonObject.optDouble("center_lon", -1.0D), jsonObject.optDouble("radius_lat", -1.0D), jsonObject.optDouble("radius_lon", -1.0D))).withRemoteTask(remoteTask).build();
         (new TestFlagResetter()).resetIfEnabled(testConfig);
         // Before this, TestFlagResetter clears the download and upload flags on each speed-test
         // config, but only when the config reports itself enabled. The base fields then come from
         // the outer object, not from auto_cfg.
         TaskConfigImpl task = this.parseBaseTask(jsonObject);
         res = new AutoTestEntry(testConfig, task);
      } else {
         res = new AutoTestEntry((AutoTestConfig)null, new TaskConfigImpl((JSONObject)null, (TaskConfig.TaskType)null, (String)null, (String)null, (TaskConfig.NetworkType)null, 0L, 0L, 0, 0, (GeoFencingElement)null, (TaskRule)null, (NotificationConfig)null, 4095, (DefaultConstructorMarker)null));
      }

      return res;
   }

   public final TaskRecord parseConnectionTest(JSONObject jsonObject) throws JSONException {
      Intrinsics.checkNotNullParameter(jsonObject, "jsonObject");
      // The minute interval becomes milliseconds through the long literal, e.g. 15 gives 900,000,
      // and a missing key gives 0. GPS is on only when conntest_location_gps is exactly 1.
      return new TaskRecord(jsonObject.optInt("conntest_interval_min") * 60000L, jsonObject.optInt("conntest_location_gps") == 1, this.parseBaseTask(jsonObject));
   }

   public final DeleteRequest parseDelete(JSONObject jObj) throws JSONException {
      Intrinsics.checkNotNullParameter(jObj, "jsonObject");
            
      // Missing delete fields become "" for the strings and 0 for the two times, while state_del
      // defaults to -1, so an absent state differs from a sent 0.
      String deleteType = jObj.optString("type_del");
      Intrinsics.checkNotNullExpressionValue(deleteType, "optString(...)");
      
      String deleteName = jObj.optString("name_del");
      Intrinsics.checkNotNullExpressionValue(deleteName, "optString(...)");
      
      String deleteId = jObj.optString("id_del");
      Intrinsics.checkNotNullExpressionValue(deleteId, "optString(...)");
      
      long startLong = jObj.optLong("start_long_del");
      long endLong = jObj.optLong("end_long_del");
      int state = jObj.optInt("state_del", -1);
      // The same object also supplies the base task fields, so a delete entry carries its own
      // name, id, times and rule besides the _del-suffixed values.
      TaskConfigImpl task = this.parseBaseTask(jObj);
      DeleteRequest result = new DeleteRequest(deleteType, deleteName, deleteId, startLong, endLong, state, task);
      return result;
   }

   public final GeoFencingElement parseLocation(JSONObject jsonObject) {
      Intrinsics.checkNotNullParameter(jsonObject, "jsonObject");
      // Each coordinate and radius is -1.0 when absent; the keys are read from the task's top
      // level, not from a nested object.
      return new GeoFencingElement(jsonObject.optDouble("center_lat", -1.0D), jsonObject.optDouble("center_lon", -1.0D), jsonObject.optDouble("radius_lat", -1.0D), jsonObject.optDouble("radius_lon", -1.0D));
   }

   public final NotificationAction parseAction(JSONObject jsonObject) {
      Intrinsics.checkNotNullParameter(jsonObject, "jsonObject");
      String type = jsonObject.optString("type");
      Intrinsics.checkNotNullExpressionValue(type, "optString(...)");
      // The type string is resolved through NotificationTypes.find, and the action text is kept as
      // given ("" when missing).
      NotificationAction.NotificationTypes notifType = NotificationAction.NotificationTypes.Companion.find(type);
      String action = jsonObject.optString("action");
      Intrinsics.checkNotNullExpressionValue(action, "optString(...)");
      NotificationAction notifAction = new NotificationAction(notifType, action);
      return notifAction;
   }

   public final TaskRule parseRule(JSONObject jsonObject) {
      Intrinsics.checkNotNullParameter(jsonObject, "jsonObject");
      // The rule's "type" becomes its condition string; every numeric field defaults to 0, which
      // is what the empty object supplied by parseBaseTask yields throughout.
      String condition = jsonObject.optString("type");
      int hourStart = jsonObject.optInt("hour_of_day_start");
      int hourEnd = jsonObject.optInt("hour_of_day_end");
      int occurs = jsonObject.optInt("recurrency");
      int interval = jsonObject.optInt("interval_sec");
      int numEvents = jsonObject.optInt("num_of_events");
      int callMinDur = jsonObject.optInt("redial_call_min_dur_sec");
      int callMaxDur = jsonObject.optInt("redial_call_max_dur_sec");
      int callTimespan = jsonObject.optInt("redial_call_timespan_sec");
      int taskDelay = jsonObject.optInt("time_delay_min");
      Intrinsics.checkNotNull(condition);
      // TaskRule takes time_delay_min sixth, ahead of the three redial values, not in the order
      // they are read; keep that order when adding fields.
      TaskRule rule = new TaskRule(hourStart, hourEnd, occurs, interval, numEvents, taskDelay, callMinDur, callMaxDur, callTimespan, condition);
      return rule;
   }

   public final TaskConfigImpl parseBaseTask(JSONObject jsonObj) throws JSONException {
      Intrinsics.checkNotNullParameter(jsonObj, "jsonObject");
      String type = jsonObj.optString("type");
      Intrinsics.checkNotNullExpressionValue(type, "optString(...)");
      // The type is resolved again here, so the TaskType stored in the config is the same one
      // parseTask dispatched on.
      TaskConfig.TaskType tt = TaskConfig.TaskType.Companion.fromValue(type);
      String tn = jsonObj.optString("name");
      String ti = jsonObj.optString("id");
      String ratType = jsonObj.optString("rattype");
      Intrinsics.checkNotNullExpressionValue(ratType, "optString(...)");
      TaskConfig.NetworkType tr = TaskConfig.NetworkType.Companion.fromKey(ratType);
      // Minutes to milliseconds in int arithmetic, e.g. 5 gives 300,000.
      int interval = jsonObj.optInt("tx_interval_min") * 60 * 1000;
      long startLong = jsonObj.optLong("start_long");
      // The end is the start plus dur_min in milliseconds: start_long 1,000,000 with dur_min 30
      // gives 1,000,000 + 1,800,000 = 2,800,000. Without dur_min the end equals the start.
      long endLong = jsonObj.optLong("start_long") + jsonObj.optLong("dur_min") * 60 * 1000L;
      JSONObject ruleObj = jsonObj.optJSONObject("task_rule");
      // A missing or non-object task_rule becomes an empty object, so parseRule returns an
      // all-default rule instead of the config holding null.
      if (ruleObj == null) {
         ruleObj = new JSONObject();
      }

      TaskRule rule = this.parseRule(ruleObj);
      JSONObject actionObj = jsonObj.optJSONObject("task_action");
      // Likewise a missing task_action gives a notification with empty strings, the tone off and
      // no action.
      if (actionObj == null) {
         actionObj = new JSONObject();
      }

      NotificationConfig action = this.parseNotification(actionObj);
      GeoFencingElement geoFencing = this.parseLocation(jsonObj);
      Intrinsics.checkNotNull(tn);
      Intrinsics.checkNotNull(ti);
      // The raw JSON object is kept in the config next to the parsed fields.
      TaskConfigImpl taskCfg = new TaskConfigImpl(jsonObj, tt, tn, ti, tr, startLong, endLong, interval, 0, geoFencing, rule, action, 256, (DefaultConstructorMarker)null);
      return taskCfg;
   }

   /**
    * Holds no fields or methods; the public marker constructor only forwards to the private one.
    */
   public static final class Companion {

      public Companion(DefaultConstructorMarker marker) {
         this();
      }

      private Companion() {
      }

   }
}
