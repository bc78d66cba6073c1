/*
 * Turns a numeric itag code into a format description that carries a resolution level. A static
 * table, filled once when the class loads, maps each known code to a prototype instance. forItag
 * hands out a fresh copy of that prototype, or a blank instance at level UNKNOWN when the code is
 * not in the table. serialize adds the level's rank to the base JSON, and ParsedStream reads the
 * level to rank streams.
 */
package media.stream;

import app.video.Resolution;

import java.util.HashMap;

import json.JsonBuilder;

final class ItagFormat extends FormatInfo {
    // Known itag codes mapped to their format description
    private static HashMap formatsByItag = new HashMap();

    static {
        // Each entry gives width, height, container, audio codec, video codec and level in that
        // order. Several codes carry identical values, for example 13 and 17, or 43 and 100.
        formatsByItag.put(5, new ItagFormat(320, 240, "FLV", "MP3", "H.263", Resolution.LD));
        formatsByItag.put(13, new ItagFormat(176, 144, "3GPP", "AAC", "MPEG", Resolution.LD));
        formatsByItag.put(17, new ItagFormat(176, 144, "3GPP", "AAC", "MPEG", Resolution.LD));
        formatsByItag.put(18, new ItagFormat(480, 320, "MP4", "AAC", "H.264", Resolution.LD));
        formatsByItag.put(22, new ItagFormat(1280, 720, "MP4", "AAC", "H.264", Resolution.HD));
        formatsByItag.put(34, new ItagFormat(480, 360, "FLV", "AAC", "H.264", Resolution.LD));
        formatsByItag.put(35, new ItagFormat(640, 480, "FLV", "AAC", "H.264", Resolution.SD));
        formatsByItag.put(36, new ItagFormat(320, 240, "3GPP", "AAC", "MPEG-4", Resolution.LD));
        formatsByItag.put(37, new ItagFormat(1920, 1080, "MP4", "AAC", "H.264", Resolution.HD));
        formatsByItag.put(38, new ItagFormat(2048, 1080, "MP4", "AAC", "H.264", Resolution.HD_2K));
        formatsByItag.put(43, new ItagFormat(480, 360, "WebM", "Vorbis", "VP8", Resolution.LD));
        formatsByItag.put(44, new ItagFormat(640, 480, "WebM", "Vorbis", "VP8", Resolution.SD));
        formatsByItag.put(45, new ItagFormat(1280, 720, "WebM", "Vorbis", "VP8", Resolution.HD));
        formatsByItag.put(46, new ItagFormat(1920, 1080, "WebM", "Vorbis", "VP8", Resolution.HD));
        formatsByItag.put(59, new ItagFormat(640, 480, "MP4", "AAC", "H.264", Resolution.SD));
        formatsByItag.put(78, new ItagFormat(640, 480, "MP4", "AAC", "H.264", Resolution.SD));
        formatsByItag.put(82, new ItagFormat(480, 360, "MP4", "AAC", "H.264", Resolution.LD));
        formatsByItag.put(83, new ItagFormat(640, 480, "MP4", "AAC", "H.264", Resolution.SD));
        formatsByItag.put(84, new ItagFormat(1280, 720, "MP4", "AAC", "H.264", Resolution.HD));
        formatsByItag.put(85, new ItagFormat(1920, 1080, "MP4", "AAC", "H.264", Resolution.HD));
        formatsByItag.put(100, new ItagFormat(480, 360, "WebM", "Vorbis", "VP8", Resolution.LD));
        formatsByItag.put(101, new ItagFormat(640, 480, "WebM", "Vorbis", "VP8", Resolution.SD));
        formatsByItag.put(102, new ItagFormat(1280, 720, "WebM", "Vorbis", "VP8", Resolution.HD));
        // For this entry and several later ones the table stores the literal strings "No" as the
        // audio codec and "-" as the video codec, and serialize writes them unchanged.
        formatsByItag.put(133, new ItagFormat(320, 240, "MP4", "No", "-", Resolution.LD));
        formatsByItag.put(134, new ItagFormat(480, 360, "MP4", "No", "-", Resolution.LD));
        formatsByItag.put(135, new ItagFormat(640, 480, "MP4", "No", "-", Resolution.SD));
        formatsByItag.put(136, new ItagFormat(1280, 720, "MP4", "No", "-", Resolution.HD));
        formatsByItag.put(137, new ItagFormat(1920, 1080, "MP4", "No", "-", Resolution.HD));
        formatsByItag.put(160, new ItagFormat(256, 144, "MP4", "No", "-", Resolution.LD));
        formatsByItag.put(242, new ItagFormat(320, 240, "WebM", "Vorbis", "VP8", Resolution.LD));
        formatsByItag.put(243, new ItagFormat(480, 360, "WebM", "Vorbis", "VP8", Resolution.LD));
        formatsByItag.put(244, new ItagFormat(640, 480, "WebM", "Vorbis", "VP8", Resolution.SD));
        formatsByItag.put(245, new ItagFormat(640, 480, "WebM", "Vorbis", "VP8", Resolution.SD));
        formatsByItag.put(246, new ItagFormat(640, 480, "WebM", "Vorbis", "VP8", Resolution.SD));
        formatsByItag.put(247, new ItagFormat(1280, 720, "WebM", "Vorbis", "VP8", Resolution.HD));
        formatsByItag.put(248, new ItagFormat(1920, 1080, "WebM", "Vorbis", "VP8", Resolution.HD));
        // Only the level, not the width and height, takes part in stream selection. So whether QHD
        // is preferred over HD depends solely on the ranks that Resolution assigns.
        formatsByItag.put(264, new ItagFormat(2560, 1440, "MP4", "No", "-", Resolution.QHD));
        formatsByItag.put(266, new ItagFormat(3840, 2160, "MP4", "No", "-", Resolution.UHD_4K));
        formatsByItag.put(271, new ItagFormat(2560, 1440, "WebM", "Vorbis", "VP8", Resolution.QHD));
        formatsByItag.put(272, new ItagFormat(3840, 2160, "WebM", "Vorbis", "VP8", Resolution.UHD_4K));
        formatsByItag.put(278, new ItagFormat(256, 144, "WebM", "Vorbis", "VP8", Resolution.LD));
        formatsByItag.put(298, new ItagFormat(1280, 720, "MP4", "No", "-", Resolution.HD));
        formatsByItag.put(299, new ItagFormat(1920, 1080, "MP4", "No", "-", Resolution.HD));
        formatsByItag.put(302, new ItagFormat(1280, 720, "WebM", "Vorbis", "VP8", Resolution.HD));
        formatsByItag.put(303, new ItagFormat(1920, 1080, "WebM", "Vorbis", "VP8", Resolution.HD));
        formatsByItag.put(313, new ItagFormat(3840, 2160, "WebM", "Vorbis", "VP8", Resolution.UHD_4K));
    }

    /**
     * Comes from the table entry, and stays UNKNOWN for codes that have no entry.
     */
    private Resolution quality;

    /**
     * Used by forItag for unknown codes, so the base fields keep FormatInfo's defaults of -1 and
     * empty strings.
     */
    private ItagFormat() {
        quality = Resolution.UNKNOWN;
    }

    /**
     * Builds a new object on every call, so a caller's setSize on the result never alters the
     * shared prototype. For example, forItag(22) yields 1280x720 MP4 at HD, while forItag(999)
     * yields a blank UNKNOWN instance.
     */
    static ItagFormat forItag(int itag) {
        if (formatsByItag.containsKey(itag)) {
            return new ItagFormat((ItagFormat) formatsByItag.get(itag));
        } else {
            return new ItagFormat();
        }
    }

    @Override
    public void serialize(JsonBuilder json) {
        // Writes the base fields first and then adds the level's rank under "rc".
        super.serialize(json);
        json.putInt("rc", getQualityLevel().getRank());
    }

    public Resolution getQualityLevel() {
        return quality;
    }

    private ItagFormat(int width, int height, String container, String audioCodec, String videoCodec, Resolution q) {
        super(width, height, container, audioCodec, videoCodec);
        this.quality = Resolution.UNKNOWN;
        this.quality = q;
    }

    /**
     * Rebuilds an instance field by field from a prototype's getters.
     */
    private ItagFormat(ItagFormat f) {
        this(f.getWidth(), f.getHeight(), f.getContainer(), f.getAudioCodec(), f.getVideoCodec(), f.getQualityLevel());
    }
}
