package network;

import nettype.NetworkGeneration;

/**
 * Catalogue of the mobile network types (the TelephonyManager NETWORK_TYPE_* codes, plus a code for
 * Wi-Fi) and of the network classes (2G to 5G, Wi-Fi) they belong to.
 */
public final class NetworkTypes {

    private NetworkTypes() {
    }

    /**
     * Network class. CLASS_* are the generations a network type belongs to; MOBILE and WIFI select
     * the traffic of one connection kind (anything else selects both).
     */
    public enum NetworkType {
        CLASS_2G(2, "2G"),
        CLASS_3G(3, "3G"),
        CLASS_4G(4, "4G"),
        CLASS_5G(5, "5G"),
        CLASS_WIFI(1, "WIFI"),
        UNKNOWN(0, "unknown"),
        MOBILE(6, "mobile"),
        WIFI(7, "wifi");

        private final int id;
        private final String label;

        NetworkType(int id, String label) {
            this.id = id;
            this.label = label;
        }

        public int getId() {
            return id;
        }

        public int getCode() {
            return id;
        }

        public String getLabel() {
            return label;
        }

        /** Unknown ids give UNKNOWN. */
        public static NetworkType fromId(int id) {
            for (NetworkType type : values()) {
                if (type.id == id) {
                    return type;
                }
            }
            return UNKNOWN;
        }
    }

    /** Connection kind, for shares of Wi-Fi or mobile. */
    public enum Network {
        MOBILE,
        WIFI
    }

    /**
     * Network type with its TelephonyManager code (WIFI has a code of its own, -1, below the
     * platform's range, as the stored connection tests read it) and the class it belongs to.
     */
    public enum NetworkTypeEnum {
        UNKNOWN(0, "UNKNOWN", NetworkType.UNKNOWN),
        GPRS(1, "GPRS", NetworkType.CLASS_2G),
        EDGE(2, "EDGE", NetworkType.CLASS_2G),
        UMTS(3, "UMTS", NetworkType.CLASS_3G),
        CDMA(4, "CDMA", NetworkType.CLASS_2G),
        EVDO_0(5, "EVDO_0", NetworkType.CLASS_3G),
        EVDO_A(6, "EVDO_A", NetworkType.CLASS_3G),
        RTT(7, "1xRTT", NetworkType.CLASS_2G),
        HSDPA(8, "HSDPA", NetworkType.CLASS_3G),
        HSUPA(9, "HSUPA", NetworkType.CLASS_3G),
        HSPA(10, "HSPA", NetworkType.CLASS_3G),
        IDEN(11, "IDEN", NetworkType.CLASS_2G),
        EVDO_B(12, "EVDO_B", NetworkType.CLASS_3G),
        LTE(13, "LTE", NetworkType.CLASS_4G),
        EHRPD(14, "EHRPD", NetworkType.CLASS_3G),
        HSPAP(15, "HSPA+", NetworkType.CLASS_3G),
        GSM(16, "GSM", NetworkType.CLASS_2G),
        TD_SCDMA(17, "TD_SCDMA", NetworkType.CLASS_3G),
        IWLAN(18, "IWLAN", NetworkType.CLASS_4G),
        LTE_CA(19, "LTE_CA", NetworkType.CLASS_4G),
        NR(20, "NR", NetworkType.CLASS_5G),
        WIFI(-1, "WIFI", NetworkType.CLASS_WIFI);

        private final int code;
        private final String label;
        private final NetworkType networkClass;

        NetworkTypeEnum(int code, String label, NetworkType networkClass) {
            this.code = code;
            this.label = label;
            this.networkClass = networkClass;
        }

        public int getCode() {
            return code;
        }

        public int getId() {
            return code;
        }

        public String getLabel() {
            return label;
        }

        public NetworkType getNetworkClass() {
            return networkClass;
        }

        /** CDMA2000 family (CDMA, 1xRTT, EVDO, eHRPD). */
        public boolean isCdma() {
            switch (this) {
                case CDMA:
                case RTT:
                case EVDO_0:
                case EVDO_A:
                case EVDO_B:
                case EHRPD:
                    return true;
                default:
                    return false;
            }
        }

        /** Unknown codes give UNKNOWN. */
        public static NetworkTypeEnum fromCode(int code) {
            for (NetworkTypeEnum type : values()) {
                if (type.code == code) {
                    return type;
                }
            }
            return UNKNOWN;
        }

        public static NetworkTypeEnum fromId(int id) {
            return fromCode(id);
        }
    }

    /** Class of a network type code. */
    public static NetworkType fromCode(int code) {
        return NetworkTypeEnum.fromCode(code).getNetworkClass();
    }

    public static NetworkType fromType(NetworkTypeEnum type) {
        return type.getNetworkClass();
    }

    public static NetworkType getNetworkClass(int code) {
        return fromCode(code);
    }

    public static NetworkType getNetworkTypeClass(int code) {
        return fromCode(code);
    }

    public static NetworkType toNetworkType(int code) {
        return fromCode(code);
    }

    public static NetworkType fromAccessTechnology(int code) {
        return fromCode(code);
    }

    /** Name of the radio access technology of a network type code, e.g. "LTE". */
    public static String getRatName(int code) {
        return NetworkTypeEnum.fromCode(code).getLabel();
    }

    public static NetworkGeneration getGeneration(int code) {
        return new NetworkGeneration(NetworkTypeEnum.fromCode(code), code);
    }
}
