package maps.delegate;

import android.os.IInterface;
import android.os.RemoteException;

import wrapper.ObjectWrapperDelegate;

//remote delegate interface for the Google_Maps BitmapDescriptorFactory via IBinder
public interface BitmapDescriptorFactoryDelegate extends IInterface {
	/**
	 * The result is a wrapped binder object, not a bitmap.
	 */
	ObjectWrapperDelegate getBitmapDescriptor(int resourceId) throws RemoteException;
}
