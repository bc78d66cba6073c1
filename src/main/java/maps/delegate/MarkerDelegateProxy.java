/*
 * Client side of a marker delegate. Each method writes the interface token, sends a fixed
 * transaction code (4 for position, 17 for index, 16 for comparison), and reads one value from the
 * reply before recycling it.
 */
package maps.delegate;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.maps.zzc;
import com.google.android.gms.maps.model.LatLng;

/**
 * MarkerDelegate
 * 
 */
public final class MarkerDelegateProxy extends BaseProxy implements MarkerDelegate {
	
	//Wraps a MarkerDelegate in a BinderProxy.
	MarkerDelegateProxy(IBinder remote) {
		super(remote, "com.google.android.gms.maps.model.internal.IMarkerDelegate");
	}

	@Override
	public LatLng getPosition() throws RemoteException {
		Parcel txnData = newRequestParcel();
		// transactAndRead has already recycled txnData and checked the reply for a remote
		// exception, so only the reply is left to recycle here.
		Parcel result = transactAndRead(4, txnData);
		
		LatLng position = (LatLng) zzc.zza(result, LatLng.CREATOR);
		
		result.recycle();
		return position;
	}
	
	@Override
	public int getIndex() throws RemoteException {
		Parcel txnData = newRequestParcel();
		Parcel result = transactAndRead(17, txnData);
		
		int index = result.readInt();
		
		result.recycle();
		return index;
	}

	@Override
	public boolean isSameAs(MarkerDelegate other) throws RemoteException {
		Parcel txnData = newRequestParcel();
		zzc.zzg(txnData, other);
		Parcel result = transactAndRead(16, txnData);
		
		boolean same = zzc.zzh(result);
		
		result.recycle();
		return same;
	}
}
