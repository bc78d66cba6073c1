package app.data;

/**
 *  Wrapper class for the LocationService.
 *  Clients can get a reference to the LocationService by calling LocationServiceHolder.getInstance()
 */
public abstract class LocationServiceHolder {

    private static LocationService instance;

    /**
     * Created on the first call; synchronized so concurrent first calls share one instance.
     */
    public static synchronized LocationService getInstance() {
        if (instance==null)
            instance = new LocationServiceImpl();
        return instance;
    }

}
