package maps.delegate;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;

//a remote delegate interface for a google map Marker (com.google.android.gms.maps.model.Marker)
public interface MarkerDelegate extends IInterface {
    /**
     * Equality is decided by the remote side from the other marker's binder.
     */
    public boolean isSameAs(MarkerDelegate other) throws RemoteException;
    public LatLng getPosition() throws RemoteException;
    public int getIndex() throws RemoteException;
}
