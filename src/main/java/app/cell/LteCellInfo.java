/*
 * Represents one LTE cell as a record that can be compared and written as JSON. It is built either
 * from the platform's CellIdentityLte or CellInfoLte, where each newer field is read only on a
 * high enough SDK level, or from a CellInfo2 plus a separately supplied MCC and MNC. Fields that
 * were never read keep the default of -1, an empty collection or null. serialize writes the
 * identity fields every time and the optional ones only when they hold a value; toString reuses
 * it. equals and hashCode combine the same fields with the base class state.
 */
package app.cell;

import android.os.Build;
import android.telephony.CellIdentityLte;
import android.telephony.CellInfoLte;
import android.telephony.ClosedSubscriberGroupInfo;

import app.cell.info.CellInfo2;

import java.util.Arrays;
import java.util.Objects;
import java.util.stream.Collectors;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.compat.ServiceRegistry;

import json.JsonBuilder;

public class LteCellInfo extends CellRecord {

    /**
     * A value of -1 means the identifier was not read; serialize still writes it under its key.
     */
    private int mcc = -1;
    private int mnc = -1;
    private int cellId = -1;
    private int pci = -1; //physical cell id
    private int tac = -1; //tracking area code
    private int earfcn = -1;
    private int bandwidth = -1;
    /**
     * Raw list of boxed band numbers. It stays empty unless loadBands runs on R or later.
     */
    private List bands = new ArrayList();
    /**
     * Empty HashSet by default, so isEmpty, equals and hashCode never meet null here.
     */
    private Set additionalPlmns = new HashSet();
    /**
     * Null unless loaded on R or later; serialize and hashCode both check for null.
     */
    private ClosedSubscriberGroupInfo closedSubGroupInfo;

    private LteCellInfo(String str) {
        super(RadioType.LTE, str);
    }

    /**
     * Copies the base identity fields directly. The loaders below fill a field only when
     * ServiceRegistry.getSdkVersion() reaches the given Build.VERSION_CODES value, and otherwise
     * leave the default.
     */
    LteCellInfo(CellIdentityLte cellIdentityLte) {
        this(cellIdentityLte.toString());
        this.mcc = cellIdentityLte.getMcc();
        this.mnc = cellIdentityLte.getMnc();
        this.cellId = cellIdentityLte.getCi();
        this.pci = cellIdentityLte.getPci();
        this.tac = cellIdentityLte.getTac();
        loadEarfcn(cellIdentityLte);
        loadBandwidth(cellIdentityLte);
        loadBands(cellIdentityLte);
        loadClosedSubGroup(cellIdentityLte);
        loadAdditionalPlmns(cellIdentityLte);
    }

    /**
     * updateConnectionStatus runs only after the identity constructor has set every field.
     */
    public LteCellInfo(CellInfoLte cellInfoLte) {
        this(cellInfoLte.getCellIdentity());
        updateConnectionStatus(cellInfoLte);
    }

    /**
     * Builds a record from CellInfo2 with an empty base string. The MCC and MNC come from the
     * caller, and pci, earfcn and bandwidth stay -1.
     */
    LteCellInfo(CellInfo2 cellRecord, int i, int i2) {
        this("");
        this.mcc = i;
        this.mnc = i2;
        // The value is cast to int to fit the int cellId field.
        this.cellId = (int) cellRecord.getCellId();
        this.tac = cellRecord.getTac();
    }

    private void loadEarfcn(CellIdentityLte cellIdentityLte) {
        if (ServiceRegistry.getSdkVersion() >= Build.VERSION_CODES.N) {
            this.earfcn = cellIdentityLte.getEarfcn();
        }
    }

    private void loadBandwidth(CellIdentityLte cellIdentityLte) {
        if (ServiceRegistry.getSdkVersion() >= Build.VERSION_CODES.P) {
            this.bandwidth = cellIdentityLte.getBandwidth();
        }
    }

    private void loadBands(CellIdentityLte cellIdentityLte) {
        if (ServiceRegistry.getSdkVersion() >= Build.VERSION_CODES.R) {
            // Boxes the int[] into a List so it matches the list default and can be checked with
            // isEmpty and compared with equals.
            this.bands = Arrays.stream(cellIdentityLte.getBands()).boxed().collect(Collectors.toList());
        }
    }

    private void loadClosedSubGroup(CellIdentityLte cellIdentityLte) {
        if (ServiceRegistry.getSdkVersion() >= Build.VERSION_CODES.R) {
            this.closedSubGroupInfo = cellIdentityLte.getClosedSubscriberGroupInfo();
        }
    }

    private void loadAdditionalPlmns(CellIdentityLte cellIdentityLte) {
        if (ServiceRegistry.getSdkVersion() >= Build.VERSION_CODES.R) {
            // Replaces the default HashSet with the set returned by the platform.
            this.additionalPlmns = cellIdentityLte.getAdditionalPlmns();
        }
    }

    /**
     * Writes the CSG name, identity and indicator as one object nested under "closedSubGrp".
     */
    static void writeClosedSubGroup(ClosedSubscriberGroupInfo closedSubGrp, JsonBuilder jsonBuilder) {
        jsonBuilder.putObject("closedSubGrp", new JsonBuilder()
                .putString("homeNodeB", closedSubGrp.getHomeNodebName())
                .putInt("csgIdentity", closedSubGrp.getCsgIdentity())
                .putValue("csgIndicator", closedSubGrp.getCsgIndicator())
        );
    }

    @Override
    public void serialize(JsonBuilder jsonBuilder) {
        super.serialize(jsonBuilder);
        // These six keys are always present, with -1 for any value that was not read.
        jsonBuilder.putInt("t", getRadioType().getCode()).putInt("cc", mcc).putInt("nc", mnc).putInt("ci", cellId).putInt("pi", pci).putInt("tc", tac);
        // The > 0 test skips both the -1 default and 0. For example, below N earfcn stays -1, so
        // no "f" key is written.
        if (earfcn > 0) jsonBuilder.putInt("f", earfcn);
        if (bandwidth > 0) jsonBuilder.putInt("bw", bandwidth);
        // Empty collections are left out rather than written as empty arrays.
        if (!bands.isEmpty()) jsonBuilder.putCollection("bands", bands);
        if (!additionalPlmns.isEmpty()) jsonBuilder.putCollection("additionalPlmns", additionalPlmns);
        if (closedSubGroupInfo != null) writeClosedSubGroup(closedSubGroupInfo, jsonBuilder);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        // Base class fields must match before the LTE fields are compared.
        if (!super.equals(obj)) return false;
        LteCellInfo ltec = (LteCellInfo) obj;
        return mcc == ltec.mcc &&
                mnc == ltec.mnc &&
                cellId == ltec.cellId &&
                pci == ltec.pci &&
                tac == ltec.tac &&
                earfcn == ltec.earfcn &&
                bandwidth == ltec.bandwidth &&
                bands.equals(ltec.bands) &&
                additionalPlmns.equals(ltec.additionalPlmns) &&
                Objects.equals(closedSubGroupInfo, ltec.closedSubGroupInfo);
    }

    @Override
    public int hashCode() {
        // Folds the same fields as equals with the usual 31 multiplier, so equal records hash
        // equally.
        int result = super.hashCode();
        result = 31 * result + mcc;
        result = 31 * result + mnc;
        result = 31 * result + cellId;
        result = 31 * result + pci;
        result = 31 * result + tac;
        result = 31 * result + earfcn;
        result = 31 * result + bandwidth;
        result = 31 * result + bands.hashCode();
        result = 31 * result + additionalPlmns.hashCode();
        // A missing CSG adds 0, which matches Objects.equals treating two nulls as equal.
        result = 31 * result + (closedSubGroupInfo != null ? closedSubGroupInfo.hashCode() : 0);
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

    @Override
    public String toString() {
        // The string form is the JSON produced by serialize.
        JsonBuilder jsonBuilder = new JsonBuilder();
        serialize(jsonBuilder);
        return jsonBuilder.toString();
    }
}
