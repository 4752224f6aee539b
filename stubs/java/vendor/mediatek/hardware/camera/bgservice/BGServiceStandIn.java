package vendor.mediatek.hardware.camera.bgservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the vendor camera background service (host tests only; the real service is a
 * vendor HAL that cannot run here). A plain Binder that answers IBGService's transaction 1
 * (setEventCallback: keeps the callback's Binder under its id, replies 0) and, when an event is
 * completed, calls that IEventCallback back through its Binder (transaction 1, onCompleted).
 */
public class BGServiceStandIn extends Binder {
    private final Map<Integer, IBinder> mCallbacks = new HashMap<>();

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        if (code != FIRST_CALL_TRANSACTION) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(IBGService.DESCRIPTOR);
        int eventCallbackId = data.readInt();
        IBinder callback = data.readStrongBinder();
        if (callback == null) {
            mCallbacks.remove(eventCallbackId);
        } else {
            mCallbacks.put(eventCallbackId, callback);
        }
        reply.writeNoException();
        reply.writeInt(0);
        return true;
    }

    /**
     * Reports a completed event to the callback registered under eventCallbackId.
     *
     * @return the callback's answer; false when no callback is registered under that id.
     */
    public boolean completeEvent(int eventCallbackId, int type, int param1, long param2,
                                 int param3, int param4) throws RemoteException {
        IBinder callback = mCallbacks.get(eventCallbackId);
        if (callback == null) {
            return false;
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(IEventCallback.DESCRIPTOR);
            data.writeInt(eventCallbackId);
            data.writeInt(type);
            data.writeInt(param1);
            data.writeLong(param2);
            data.writeInt(param3);
            data.writeInt(param4);
            callback.transact(FIRST_CALL_TRANSACTION, data, reply, 0);
            reply.readException();
            return reply.readBoolean();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
