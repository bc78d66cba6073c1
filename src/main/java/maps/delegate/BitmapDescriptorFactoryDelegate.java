package maps.delegate;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

//remote delegate interface for the Google_Maps BitmapDescriptorFactory via IBinder
public interface BitmapDescriptorFactoryDelegate extends IInterface {
	/**
	 * The result is a wrapped binder object, not a bitmap.
	 */
	IObjectWrapper getBitmapDescriptor(int resourceId) throws RemoteException;
}
