/*
 * Lists video resolutions, each with a rank that orders them from -1 for unknown up to 5.
 */
package app.video;

public enum Resolution {
    UNKNOWN(-1),
    LD(0),
    SD(1),
    HD(2),
    HD_2K(3),
    QHD(4),
    UHD_4K(5);
    private final int rank;

    Resolution(int rank) { this.rank = rank; }

    public int getRank() { return rank; }


}
