/*
 * Builds a task path by resolving "<taskId>.task" against the configured tasks URL (id 42 gives
 * "42.task") and returns the bytes DataCodec.encodeDefault makes from that path string.
 */
package app.task;

import com.tm.util.DataCodec;

import diag.report.ServerHelper;

import app.config.CoreConfig;

import kotlin.jvm.internal.Intrinsics;

public final class ConfigTaskLoader implements TaskLoader {

   private final CoreConfig config;

   public ConfigTaskLoader(CoreConfig config) {
      Intrinsics.checkNotNullParameter(config, "config");
      this.config = config;
   }

   @Override
   public byte[] loadTask(long taskId) {
      String path = ServerHelper.resolveUrl(config.getTasksUrl(), taskId + ".task");
      return DataCodec.encodeDefault(path);
   }
}
