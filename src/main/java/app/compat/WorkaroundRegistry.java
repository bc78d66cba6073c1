/*
 * Decides whether device-specific workarounds apply by matching the running SDK version and
 * manufacturer against a fixed list of requirements. The list holds one entry: the
 * telephony-manager ANR workaround for SDK 30 on Xiaomi devices. isEnabled reports that
 * workaround's result, computed once through a lazy on the first call. isActive takes the first
 * list entry of the requested type and checks both its version set and its lower-cased
 * manufacturer set.
 */
package app.compat;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class WorkaroundRegistry {

  public static final class Requirements {

    private final Set androidVersions;
    private final Set manufacturerNames;

    public Requirements(Set androidVersions, Set manufacturerNames) {
      Intrinsics.checkNotNullParameter(androidVersions, "androidVersions");
      Intrinsics.checkNotNullParameter(manufacturerNames, "manufacturerNames");
      this.androidVersions = androidVersions;
      // Manufacturer names are lower-cased with Locale.ROOT so that matching ignores case and does
      // not depend on the device locale; for example "Xiaomi" is stored as "xiaomi".
      Collection lowerCaseNames = new ArrayList(CollectionsKt.collectionSizeOrDefault(manufacturerNames, 10));
      Iterator iterator = manufacturerNames.iterator();

      while (iterator.hasNext()) {
        String lowerCase = ((String) iterator.next()).toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
        lowerCaseNames.add(lowerCase);
      }
      // Converting to a set collapses names that differ only in case.
      this.manufacturerNames = CollectionsKt.toSet((Iterable) lowerCaseNames);
    }
    public final Set getAndroidVersions() {
      return this.androidVersions;
    }

    public final Set getManufacturerNames() {
      return this.manufacturerNames;
    }
  }

  public static final class Workaround {

    private final WorkaroundRegistry.Requirements requirements;
    private final WorkaroundRegistry.WorkaroundType type;

    public Workaround(WorkaroundRegistry.WorkaroundType type, WorkaroundRegistry.Requirements requirements) {
      Intrinsics.checkNotNullParameter(type, "type");
      Intrinsics.checkNotNullParameter(requirements, "requirements");
      this.type = type;
      this.requirements = requirements;
    }

    public final WorkaroundRegistry.Requirements getRequirements() {
      return this.requirements;
    }

    public final WorkaroundRegistry.WorkaroundType getType() {
      return this.type;
    }
    /**
     * Requirements does not override equals, so two Workarounds compare equal only when they have
     * the same type and share the same Requirements instance.
     */
    @Override
    public boolean equals(Object other) {
      if (this == other) {
        return true;
      } else if (!(other instanceof WorkaroundRegistry.Workaround)) {
        return false;
      } else {
        Workaround that = (Workaround) other;
        if (this.type != that.type) {
          return false;
        } else {
          return Intrinsics.areEqual(this.requirements, that.requirements);
        }
      }
    }

    @Override
    public int hashCode() {
      // Combines the enum hash and the requirements' identity hash with the usual 31 multiplier.
      return this.type.hashCode() * 31 + this.requirements.hashCode();
    }

    @Override
    public String toString() {
      WorkaroundRegistry.WorkaroundType currentType = this.type;
      WorkaroundRegistry.Requirements currentRequirements = this.requirements;
      return "Workaround(type=" + currentType + ", requirements=" + currentRequirements + ")";
    }
  }

  public enum WorkaroundType {
    NONE,
    AVOID_TELEPHONY_MGR_ANR;

    private static final EnumEntries entries;
    private WorkaroundType() {
    }

    static {
      WorkaroundRegistry.WorkaroundType[] values = WorkaroundRegistry.WorkaroundType.values();
      entries = EnumEntriesKt.enumEntries(values);
    }
  }

  // Lazily decides whether the telephony-manager ANR workaround applies to this device.
  private final class EnabledCheck extends Lambda implements Function0 {
    EnabledCheck() {
      super(0);
    }

    @Override
    public final Boolean invoke() {
      return WorkaroundRegistry.isWorkaroundActive(WorkaroundRegistry.this, WorkaroundRegistry.WorkaroundType.AVOID_TELEPHONY_MGR_ANR);
    }
  }

  /**
   * Declared before workarounds, which works only because the check runs on the first isEnabled
   * call, after construction has assigned workarounds.
   */
  private final Lazy enabledLazy = LazyKt.lazy((Function0) (new EnabledCheck()));
  private final List workarounds = CollectionsKt.listOf(new WorkaroundRegistry.Workaround(WorkaroundRegistry.WorkaroundType.AVOID_TELEPHONY_MGR_ANR, new WorkaroundRegistry.Requirements(SetsKt.setOf(30), SetsKt.setOf("Xiaomi"))));

  public static final boolean isWorkaroundActive(WorkaroundRegistry registry, WorkaroundRegistry.WorkaroundType type) {
    return registry.isActive(type);
  }

  private final boolean isActive(WorkaroundRegistry.WorkaroundType type) {
    // The inner loop stops at the first entry of the requested type; only that entry's
    // requirements are checked, and no such entry gives false.
    Iterator iterator = ((Iterable) this.workarounds).iterator();

    while (true) {
      WorkaroundRegistry.Workaround w;
      do {
        if (!iterator.hasNext()) {
          w = null;
          break;
        }
        w = (WorkaroundRegistry.Workaround) iterator.next();
      } while (w.getType() != type);

      if (w != null) {
        return this.matchesRequirements(w.getRequirements());
      } else {
        return false;
      }
    }
  }

  private final boolean matchesAndroidVersion(Set androidVersions) {
    // Matches if the reported SDK version is in the set; for example 30 is in {30}.
    return androidVersions.contains(ServiceRegistry.Companion.getSdkVersion());
  }

  private final boolean matchesManufacturer(Set manufacturerNames) {
    String mf = ServiceRegistry.Companion.getManufacturer();
    Locale locale = Locale.ROOT;
    // Lower-cased with Locale.ROOT to match the form stored by Requirements, so "XIAOMI" and
    // "Xiaomi" both match "xiaomi".
    String lowerCase = mf.toLowerCase(locale);
    Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
    mf = lowerCase;
    return manufacturerNames.contains(mf);
  }

  private final boolean matchesRequirements(WorkaroundRegistry.Requirements requirements) {
    // Both checks must hold; the manufacturer is read only when the version already matches.
    return this.matchesAndroidVersion(requirements.getAndroidVersions()) && this.matchesManufacturer(requirements.getManufacturerNames());
  }

  /**
   * Reports the AVOID_TELEPHONY_MGR_ANR result, computed on the first call and cached afterwards.
   */
  public final boolean isEnabled() {
    return ((Boolean) this.enabledLazy.getValue()).booleanValue();
  }
}
