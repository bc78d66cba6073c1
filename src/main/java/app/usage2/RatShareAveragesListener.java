package app.usage2;

/**
 * Receives the averaged RAT shares of requestRATShareAverages.
 */
public interface RatShareAveragesListener {
    void onResult(RatShare averages);
}
