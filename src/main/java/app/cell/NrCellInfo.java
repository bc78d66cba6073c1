/*
 * Represents one 5G NR cell as a record that can be compared and written as JSON, alongside the
 * LTE record. The data comes from a CellIdentityNr, which may be null, from a CellInfoNr, or from
 * a CellInfo2 with a caller-supplied MCC and MNC. Bands and additional PLMNs are read only on R or
 * later. serialize, equals and hashCode all use the same set of fields. Unlike LTE, there is no
 * bandwidth or closed subscriber group data.
 */
package app.cell;

import android.os.Build;
import android.telephony.CellIdentityNr;
import android.telephony.CellInfoNr;

import app.cell.info.CellInfo2;

import java.util.Arrays;
import java.util.stream.Collectors;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.compat.ServiceRegistry;

import com.tm.util.NumberParser;

import json.JsonBuilder;

public class NrCellInfo extends CellRecord {

    private long nci = -1;
    private int nrarfcn = -1;
    private int pci = -1;
    private int tac = -1;
    private int mcc = -1;
    private int mnc = -1;
    private List bands = new ArrayList();
    private Set additionalPlmns = new HashSet();

    private NrCellInfo(String cellIdentityNrStr) {
        super(RadioType.NR, cellIdentityNrStr);
    }

    NrCellInfo(CellIdentityNr cellIdentityNr) {
        // A null identity is allowed: the base gets an empty string and every field keeps its
        // default.
        this(cellIdentityNr != null ? cellIdentityNr.toString() : "");
        if (cellIdentityNr != null) {
            this.nci = cellIdentityNr.getNci();
            this.nrarfcn = cellIdentityNr.getNrarfcn();
            this.pci = cellIdentityNr.getPci();
            this.tac = cellIdentityNr.getTac();
            // NR gives MCC and MNC as strings, so they are parsed, with -1 passed as the fallback.
            this.mcc = NumberParser.parseIntOrDefault(cellIdentityNr.getMccString(), -1);
            this.mnc = NumberParser.parseIntOrDefault(cellIdentityNr.getMncString(), -1);
            loadBands(cellIdentityNr);
            loadAdditionalPlmns(cellIdentityNr);
        }
    }

    public NrCellInfo(CellInfoNr cellInfoNr) {
        // CellInfoNr.getCellIdentity returns the general CellIdentity type, so it is cast to reach
        // the NR getters.
        this((CellIdentityNr) cellInfoNr.getCellIdentity());
        updateConnectionStatus(cellInfoNr);
    }

    NrCellInfo(CellInfo2 cellInfo2, int i, int i2) {
        this("");
        this.mcc = i;
        this.mnc = i2;
        // nci is a long, so the cell id is stored without the int cast used for LTE.
        this.nci = cellInfo2.getCellId();
        this.tac = cellInfo2.getTac();
    }

    /**
     * This loader and loadBands keep the empty defaults unless ServiceRegistry.getSdkVersion()
     * reaches Build.VERSION_CODES.R.
     */
    private void loadAdditionalPlmns(CellIdentityNr cellIdentityNr) {
        if (ServiceRegistry.getSdkVersion() >= Build.VERSION_CODES.R) {
            this.additionalPlmns = cellIdentityNr.getAdditionalPlmns();
        }
    }

    private void loadBands(CellIdentityNr cellIdentityNr) {
        if (ServiceRegistry.getSdkVersion() >= Build.VERSION_CODES.R) {
            // Boxes the int[] into a List so it fits the empty-list default used by isEmpty and
            // equals.
            this.bands = Arrays.stream(cellIdentityNr.getBands()).boxed().collect(Collectors.toList());
        }
    }

    @Override
    public void serialize(JsonBuilder jsonBuilder) {
        super.serialize(jsonBuilder);
        // nci is written with putLong because NR cell ids are longer than the LTE int.
        jsonBuilder.putInt("t", getRadioType().getCode()).putInt("cc", mcc).putInt("nc", mnc).putLong("nci", nci).putInt("pi", pci).putInt("tc", tac);
        // Only a positive NRARFCN is written, so the -1 default and 0 are left out.
        if (nrarfcn > 0) jsonBuilder.putInt("f", nrarfcn);
        if (!bands.isEmpty()) jsonBuilder.putCollection("bands", bands);
        if (!additionalPlmns.isEmpty()) jsonBuilder.putCollection("additionalPlmns", additionalPlmns);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        if (!super.equals(obj)) return false;
        NrCellInfo nrcSi = (NrCellInfo) obj;
        return this.nci == nrcSi.nci &&
                this.nrarfcn == nrcSi.nrarfcn &&
                this.pci == nrcSi.pci &&
                this.tac == nrcSi.tac &&
                this.mcc == nrcSi.mcc &&
                this.mnc == nrcSi.mnc &&
                this.bands.equals(nrcSi.bands) &&
                this.additionalPlmns.equals(nrcSi.additionalPlmns);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Folds the 64-bit nci into an int by XOR-ing its high and low halves.
        result = 31 * result + (int) (nci ^ (nci >>> 32));
        result = 31 * result + nrarfcn;
        result = 31 * result + pci;
        result = 31 * result + tac;
        result = 31 * result + mcc;
        result = 31 * result + mnc;
        result = 31 * result + this.bands.hashCode();
        result = 31 * result + this.additionalPlmns.hashCode();
        return result;
    }

    @Override
    public int getMcc() {
        return mcc;
    }

    @Override
    public int getMnc() {
        return mnc;
    }
}
