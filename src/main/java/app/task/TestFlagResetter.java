package app.task;

import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import app.calltask.AutoTestConfig;
import app.calltask.AutoTestTask;
import app.measurement.SpeedTestConfig;

public final class TestFlagResetter {

   /**
    * Clears the download and upload flags on every task's speed-test config. Only speed-test
    * tasks carry one; the others are skipped.
    */
   private final void resetFlags(AutoTestConfig testConfig) {
      List snippets = testConfig.getTasks();
      Iterator iter = snippets.iterator();

      while(iter.hasNext()) {
         AutoTestTask task = (AutoTestTask)iter.next();
         SpeedTestConfig speedTestConfig = task.speedTestConfig;
         if (speedTestConfig == null) {
            continue;
         }
         speedTestConfig.setDlFlag(false);
         speedTestConfig.setUl(false);
      }
   }

   /**
    * Only enabled configs are changed; disabled ones keep their flags.
    */
   public final void resetIfEnabled(AutoTestConfig testConfig) {
      Intrinsics.checkNotNullParameter(testConfig, "testConfig");
      if (testConfig.isEnabled()) {
         this.resetFlags(testConfig);
      }

   }
}
