/*
 * Holds a stream's frame size, container and codec names and writes them into a JsonBuilder under
 * short keys, with subclasses such as ItagFormat filling it through the package-private
 * constructors.
 */
package media.stream;

import json.JsonBuilder;
import json.JsonSerializable;

public class FormatInfo implements JsonSerializable {
    /**
     * Width and height stay -1 and the names stay empty until a constructor or setSize sets them,
     * and serialize writes these defaults as they are.
     */
    private int width = -1;
    private int height = -1;
    private String container = "";
    private String audioCodec = "";
    private String videoCodec = "";

    @Override
    public void serialize(JsonBuilder json) {
        json.putInt("w", width).putInt("h", height).putString("con", container)
                .putString("vc", videoCodec).putString("ac", audioCodec);
    }

    public String getAudioCodec() {
        return audioCodec;
    }

    public String getContainer() {
        return container;
    }

    public int getHeight() {
        return height;
    }

    public String getVideoCodec() {
        return videoCodec;
    }

    public int getWidth() {
        return width;
    }

    public void setSize(int w, int h) {
        width = w;
        height = h;
    }

    FormatInfo(int width, int height, String container,
               String audioCodec, String videoCodec) {
        this.width = width;
        this.height = height;
        this.container = container;
        this.audioCodec = audioCodec;
        this.videoCodec = videoCodec;
    }

    FormatInfo() {
    }
}
