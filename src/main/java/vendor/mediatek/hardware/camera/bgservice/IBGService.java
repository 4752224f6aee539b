/*
 * Client side of a binder service with one call, setEventCallback, which registers an
 * IEventCallback under an integer id and returns an int. asInterface gives back the local object
 * when the service lives in the same process, and otherwise wraps the binder in a Proxy. The Proxy
 * writes the interface token and the arguments into a Parcel, sends transaction code 1, and reads
 * back either an error or the int result.
 */
package vendor.mediatek.hardware.camera.bgservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IBGService extends IInterface {
  String DESCRIPTOR = "vendor$mediatek$hardware$camera$bgservice$IBGService".replace('$', '.');


  public int setEventCallback(int eventCallbackId, vendor.mediatek.hardware.camera.bgservice.IEventCallback callback) throws RemoteException;

public static abstract class Stub extends Binder implements vendor.mediatek.hardware.camera.bgservice.IBGService
{
  public static vendor.mediatek.hardware.camera.bgservice.IBGService asInterface(IBinder binder)
  {
    if (binder == null) {
      return null;
    }
    // Yields the service object itself when it was attached in this process, so calls skip
    // marshalling.
    IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
    if ((iin != null) && ((iin instanceof vendor.mediatek.hardware.camera.bgservice.IBGService))) {
      return (vendor.mediatek.hardware.camera.bgservice.IBGService)iin;
    }
    return new vendor.mediatek.hardware.camera.bgservice.IBGService.Stub.Proxy(binder);
  }
  
  private static class Proxy implements vendor.mediatek.hardware.camera.bgservice.IBGService {
    private int mCachedVersion = -1;
    private String mCachedHash = "-1";
    private IBinder mRemote;
    
    Proxy(IBinder remote) {
      mRemote = remote;
    }
    
    public IBinder asBinder() {
      return mRemote;
    }
    
    public int setEventCallback(int eventCallbackId, vendor.mediatek.hardware.camera.bgservice.IEventCallback callback) throws RemoteException {
      Parcel data = Parcel.obtain(asBinder());
      Parcel reply = Parcel.obtain();
      try {
        // The receiving side compares this token with its descriptor and rejects the call if they
        // differ.
        data.writeInterfaceToken("vendor.mediatek.hardware.camera.bgservice.IBGService");
        data.writeInt(eventCallbackId);
        data.writeStrongInterface(callback);
        // A false return means the remote did not handle code 1, which is reported as a
        // RemoteException.
        boolean _status = mRemote.transact(1, data, reply, 0);
        
        if (!_status) {
          throw new RemoteException("Method setEventCallback is unimplemented.");
        }
        
        // Rethrows any exception the remote wrote before the result int is read.
        reply.readException();
        return reply.readInt();
      } finally {
        // In the finally block so both parcels are returned to the pool even when transact or
        // readException throws.
        reply.recycle();
        data.recycle();
      }
    }
  }
}
}
