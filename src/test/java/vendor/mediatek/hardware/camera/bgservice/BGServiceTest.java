/*
 * Robolectric tests that run the background-service Binder protocol in-process. A callback
 * registered through BGServiceStandIn receives completed events, and the callback stub rejects a
 * wrong interface token and answers version and descriptor queries. mEvent keeps the last
 * arguments onCompleted received.
 */
package vendor.mediatek.hardware.camera.bgservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.IBinder;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BGServiceTest {
    /**
     * onCompleted's arguments in order, widened to long so that param2 fits.
     */
    private final long[] mEvent = new long[6];
    private final IEventCallback.Stub mCallback = new IEventCallback.Stub() {
        @Override
        public String getInterfaceHash() {
            return "hash";
        }

        @Override
        public int getInterfaceVersion() {
            return 1;
        }

        @Override
        public boolean onCompleted(int id, int type, int param1, long param2, int param3,
                                   int param4) {
            long[] event = {id, type, param1, param2, param3, param4};
            System.arraycopy(event, 0, mEvent, 0, 6);
            // Answers true only for type 2, so completeEvent's result shows which type was
            // delivered.
            return type == 2;
        }
    };

    @Test
    public void serviceCallsBackTheRegisteredCallback() throws Exception {
        BGServiceStandIn service = new BGServiceStandIn();
        IBGService bgService = IBGService.Stub.asInterface(service);
        assertEquals(0, bgService.setEventCallback(7, mCallback));

        // 1L << 40 is beyond int range, which shows param2 arrives as a full long.
        assertTrue(service.completeEvent(7, 2, 3, 1L << 40, 5, 6));
        assertArrayEquals(new long[] {7, 2, 3, 1L << 40, 5, 6}, mEvent);
        assertFalse(service.completeEvent(7, 4, 0, 0, 0, 0));
        assertEquals(4, mEvent[1]);
        // No callback is registered under id 8, so the call returns false and mEvent keeps type 4.
        assertFalse(service.completeEvent(8, 2, 0, 0, 0, 0));
        assertEquals(4, mEvent[1]);
    }

    @Test
    public void callbackChecksInterfaceTokenAndAnswersQueries() throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // The service descriptor is the wrong token for a callback. The stub writes a
        // SecurityException into the reply and never runs onCompleted, so mEvent[0] stays 0.
        data.writeInterfaceToken(IBGService.DESCRIPTOR);
        data.writeInt(1);
        mCallback.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
        try {
            reply.readException();
            fail();
        } catch (SecurityException expected) {
            assertEquals(0, mEvent[0]);
        }

        data = Parcel.obtain();
        reply = Parcel.obtain();
        data.writeInterfaceToken(IEventCallback.DESCRIPTOR);
        // The version query's reply holds an exception header followed by getInterfaceVersion's 1.
        mCallback.transact(IBinder.LAST_CALL_TRANSACTION, data, reply, 0);
        reply.readException();
        assertEquals(1, reply.readInt());

        reply = Parcel.obtain();
        // An empty parcel is enough here, because this transaction is answered with the descriptor
        // string without checking any token.
        mCallback.transact(IBinder.INTERFACE_TRANSACTION, Parcel.obtain(), reply, 0);
        assertEquals(IEventCallback.DESCRIPTOR, reply.readString());
    }
}
