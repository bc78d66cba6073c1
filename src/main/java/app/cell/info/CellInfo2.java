package app.cell.info;

import app.cellinfo.CellIdentityWrapper;
import app.device.NetworkOperatorInfo;

/**
 * Identity of a GSM-family cell (GSM, UMTS, TD-SCDMA, LTE, NR): cell id, area code (LAC, or the
 * TAC for LTE/NR) and primary scrambling code. -1 means not available.
 */
public class CellInfo2 extends CellIdentityWrapper {

    private final long cellId;
    private final int areaCode;
    private final int psc;

    public CellInfo2(NetworkOperatorInfo operator, int networkType, long cellId, int areaCode, int psc) {
        super(operator, networkType);
        this.cellId = cellId;
        this.areaCode = areaCode;
        this.psc = psc;
    }

    /** Cell id (CID, or CI/NCI for LTE/NR). */
    public long getCid() {
        return cellId;
    }

    /** Same as getCid(). */
    @Override
    public long getCellId() {
        return cellId;
    }

    /** Location area code (the area code of the cell). */
    public int getLac() {
        return areaCode;
    }

    /** Tracking area code: the area code of an LTE/NR cell. */
    public int getTac() {
        return areaCode;
    }

    /** Same as getLac(). */
    public int getAreaCode() {
        return areaCode;
    }

    public int getPsc() {
        return psc;
    }

    @Override
    public boolean equals(Object o) {
        if (!super.equals(o)) {
            return false;
        }
        CellInfo2 other = (CellInfo2) o;
        return cellId == other.cellId && areaCode == other.areaCode && psc == other.psc;
    }

    @Override
    public int hashCode() {
        return ((super.hashCode() * 31 + Long.hashCode(cellId)) * 31 + areaCode) * 31 + psc;
    }

    @Override
    public String toString() {
        return super.toString() + "cid{" + cellId + "}lac{" + areaCode + "}psc{" + psc + "}";
    }
}
