package com.ixvoza.gui;

/**
 * Values of one Wi-Fi chart entry.
 */
public class WifiChartEntry {
    /**
     * All values are set once in the constructor and cannot change.
     */
    final double interferenceDbm;
    final double serverLevelDbm;
    final int xIndex;
    final boolean highlightForServer;

    /**
     * @param interferenceDbm       interference value, in dBm
     * @param serverLevel_dBm       server level, in dBm
     * @param historyIndex          x index of the entry
     * @param highlightForServer    whether the server level is highlighted
     */
    public WifiChartEntry(double interferenceDbm, double serverLevel_dBm, int historyIndex, boolean highlightForServer) {
        this.interferenceDbm = interferenceDbm;
        this.serverLevelDbm = serverLevel_dBm;
        // The history index serves as the entry's x position on the chart.
        this.xIndex = historyIndex;
        this.highlightForServer = highlightForServer;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("WifiChartEntry{");
        // The printed keys differ from the field names, so searches in logged output must use
        // these keys.
        sb.append("xIndex=").append(xIndex);
        sb.append(", doHighlightForServer=").append(highlightForServer);
        sb.append(", interference_dBm=").append(interferenceDbm);
        sb.append(", serverLevel_dBm=").append(serverLevelDbm);
        sb.append('}');
        return sb.toString();
    }
}
