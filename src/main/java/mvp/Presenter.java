package mvp;

import com.ixvoza.linespeed.FixedLineSpeedEntry;
import com.ixvoza.linespeed.NetworkSpeedEntry;
import com.ixvoza.speedtest.SpeedTestView;

import app.result.ThroughputResult;

/**
 * Presenter of the speed-test screen. The screen attaches itself, forwards its lifecycle and the
 * download result, and asks for the speed entries it compares the result with.
 */
public interface Presenter {

    void start();

    void attach(SpeedTestView view);

    void resume();

    void pause();

    void detach();

    void setCallback(ThroughputResult callback);

    NetworkSpeedEntry getSpeedEntry();

    void stop();

    FixedLineSpeedEntry getFixedLineSpeedEntry();
}
