package nettype;

import network.NetworkTypes;

/**
 * The network type in use and its class. The raw type is the code the platform reported; it differs
 * from the type when LTE anchored to NR is counted as NR.
 */
public final class NetworkGeneration {
    private final NetworkTypes.NetworkTypeEnum type;
    private final int rawType;

    public NetworkGeneration(NetworkTypes.NetworkTypeEnum type, int rawType) {
        this.type = type;
        this.rawType = rawType;
    }

    /** Same type, with the platform-reported code set to baseNetworkType. */
    public NetworkGeneration withBaseNetworkType(int baseNetworkType) {
        return new NetworkGeneration(type, baseNetworkType);
    }

    public NetworkTypes.NetworkType getNetworkClass() {
        return type.getNetworkClass();
    }

    public NetworkTypes.NetworkTypeEnum getNetworkType() {
        return type;
    }

    public NetworkTypes.NetworkTypeEnum getType() {
        return type;
    }

    public int getCode() {
        return type.getCode();
    }

    public int getValue() {
        return type.getCode();
    }

    public int getTypeCode() {
        return type.getCode();
    }

    public int getTypeId() {
        return type.getCode();
    }

    public int getNetworkTypeId() {
        return type.getCode();
    }

    public int getRawType() {
        return rawType;
    }

    public String getName() {
        return type.getLabel();
    }

    public boolean isCdma() {
        return type.isCdma();
    }

    @Override
    public String toString() {
        return type.getLabel();
    }
}
