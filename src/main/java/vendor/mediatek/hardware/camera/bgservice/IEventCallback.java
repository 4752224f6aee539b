/*
 * Service-to-client callback: an implementation subclasses Stub and supplies onCompleted,
 * getInterfaceVersion and getInterfaceHash. Stub receives incoming transactions in onTransact,
 * answers the descriptor, version and hash queries directly, and for code 1 unpacks six arguments,
 * calls onCompleted and writes back its boolean result.
 */
package vendor.mediatek.hardware.camera.bgservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IEventCallback extends IInterface {
  String DESCRIPTOR = "vendor$mediatek$hardware$camera$bgservice$IEventCallback".replace('$', '.');


  public String getInterfaceHash() throws RemoteException;

  public int getInterfaceVersion() throws RemoteException;

  public boolean onCompleted(int eventCallbackId, int type, int param1, long param2, int param3, int param4) throws RemoteException;

public static abstract class Stub extends Binder implements vendor.mediatek.hardware.camera.bgservice.IEventCallback
{
  
  public Stub() {
    // markVintfStability marks this binder as VINTF-stable, and attachInterface lets
    // queryLocalInterface return this object for callers in the same process.
    markVintfStability();
    attachInterface(this, DESCRIPTOR);
  }
  
  public IBinder asBinder()
  {
    return this;
  }
  
  public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
  {
    String descriptor = DESCRIPTOR;
    // Only codes inside the user-call range must start with the interface token;
    // INTERFACE_TRANSACTION lies outside it and is answered without the check.
    if ((code >= IBinder.FIRST_CALL_TRANSACTION) && (code <= IBinder.LAST_CALL_TRANSACTION)) {
      data.enforceInterface(descriptor);
    }
    switch (code)
    {
    case IBinder.INTERFACE_TRANSACTION: 
      reply.writeString(descriptor);
      return true;
    
    case 16777215: 
      reply.writeNoException();
      reply.writeInt(getInterfaceVersion());
      return true;
    
    case 16777214: 
      reply.writeNoException();
      reply.writeString(getInterfaceHash());
      return true;
    }
    

    switch (code) {
    case 1: 
      // Read order must match the sender's write order: three ints, a long, then two ints.
      int _arg0 = data.readInt();
      int _arg1 = data.readInt();
      int _arg2 = data.readInt();
      long _arg3 = data.readLong();
      int _arg4 = data.readInt();
      int _arg5 = data.readInt();
      // Throws if unread bytes remain, so a caller sending extra arguments is rejected before
      // onCompleted runs.
      data.enforceNoDataAvail();
      boolean _result = onCompleted(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5);
      reply.writeNoException();
      reply.writeBoolean(_result);
      return true;
    }
    
    // Codes not handled here fall through to the default Binder handling.
    return super.onTransact(code, data, reply, flags);
  }
}
}
