/*
 * Keeps a ring buffer of up to 120 cell signal samples and renders a thinned-out text dump of
 * them. record drops null samples and samples less than 1 s after the previously written slot. It
 * then overwrites or appends at writeIndex and wraps to 0 after slot 119. dump selects up to 30
 * slots newest-first through selectEntries and prints them oldest-first after a "v{1}" header.
 * Each printed slot shows its time, the location's MCC/MNC and the sample's JSON.
 */
package app.qos;

import app.cellsignal.CellSignalInfo;

import app.time.TimeFormatter;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

public final class SignalStrengthHistory {
  private final int capacity = 120;
  private final int maxSelected = 30;

  private final List<SignalStrengthHistory.HistoryEntry> entries = new ArrayList<>();
  private boolean wrapped;
  private int writeIndex;

  public final void record(final CellSignalInfo newEntry) {
    if (newEntry == null) {
      return;
    }
    long timestamp = newEntry.getTimestamp();
    // The spacing check compares against slot writeIndex - 1, so when writeIndex is 0 (the first
    // sample, or right after a wrap) no check is made.
    if (this.writeIndex > 0 && timestamp - this.entries.get(this.writeIndex - 1).getTimestamp() < 1000L) {
      return;
    }
    SignalStrengthHistory.HistoryEntry entry = new SignalStrengthHistory.HistoryEntry(timestamp, newEntry);
    // Once the ring buffer has wrapped, the oldest slot is overwritten
    if (this.writeIndex < this.entries.size()) {
      this.entries.set(this.writeIndex, entry);
    } else {
      // Before the first wrap writeIndex equals the list size, so add appends at the end.
      this.entries.add(this.writeIndex, entry);
    }
    ++this.writeIndex;
    // The index wraps after slot 119; wrapped tells selectEntries that older slots exist above
    // writeIndex.
    if (this.writeIndex == this.capacity) {
      this.writeIndex = 0;
      this.wrapped = true;
    }

  }

  // Walks backwards from the newest entry: the 10 newest are always taken, older ones at least 5 s apart
  private final ArrayList<Integer> selectEntries() {
    ArrayList<Integer> selected = new ArrayList<>(maxSelected);
    int index = this.writeIndex;
    long earliest = 0L;

    for (int i = 0; i < this.capacity; ++i) {
      // Without a wrap the walk stops at slot 0. Example: 15 samples and no wrap means slots 14
      // down to 5 are all taken, then 4 down to 0 only if each is at least 5 s older than the last
      // slot taken.
      if (index <= 0) {
        if (!this.wrapped) {
          break;
        }
        index = this.capacity;
      }

      --index;
      if (i < 10) {
        selected.add(index);
        earliest = this.entries.get(index).getTimestamp();
      } else if (earliest - this.entries.get(index).getTimestamp() >= 5000L) {
        selected.add(index);
        earliest = this.entries.get(index).getTimestamp();
      }

      if (selected.size() == maxSelected) {
        break;
      }
    }

    return selected;
  }

  private final void appendEntry(StringBuilder builder, SignalStrengthHistory.HistoryEntry entry) {
    CellSignalInfo signalInfo = entry.getSignalStrength();
    builder.append("i{");
    builder.append(TimeFormatter.format(entry.getTimestamp()));
    builder.append("}");
    builder.append("nwop{");
    // The MCC/MNC comes from the sample's own location, so each line shows the operator at the
    // time of that sample.
    builder.append(entry.getSignalStrength().getLocation().getMccMnc());
    builder.append("}");
    builder.append(signalInfo.toJson());
  }

  public final String dump() {
    ArrayList<Integer> selected = selectEntries();
    StringBuilder sb = new StringBuilder();
    sb.append("v{1}");

    // selected is ordered newest-first, so walking it backwards prints the samples oldest-first.
    for (int i = selected.size(); i > 0; --i) {
      appendEntry(sb, this.entries.get(selected.get(i - 1)));
    }

    String formatter = sb.toString();
    return formatter;
  }

  private static final class HistoryEntry {
    private final long timestamp;
    private final CellSignalInfo signalStrength;

    public HistoryEntry(final long timestamp, final CellSignalInfo signalStrength) {
      super();
      Intrinsics.checkNotNullParameter(signalStrength, "signalStrength");

      this.timestamp = timestamp;
      this.signalStrength = signalStrength;
    }

    public final CellSignalInfo getSignalStrength() {
      return this.signalStrength;
    }

    public final long getTimestamp() {
      return this.timestamp;
    }
  }
}
