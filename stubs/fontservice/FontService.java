/*
 * Stand-in for the font app's service interface (an AIDL interface that the font app exports).
 * MainActivity binds it with the action "com.transsion.fantasyfont.showintheme" in the font app's
 * package and calls these members; they are sent to the font app over the binder, one transaction
 * each, in the order below. With no font app installed nothing binds and nothing is sent.
 */
package fontservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.WindowManager;

public interface FontService extends IInterface {

    /** Shows the font app's preview window with the given window parameters. */
    void showWindow(WindowManager.LayoutParams params) throws RemoteException;

    void onTabSwitched() throws RemoteException;

    void onResumed() throws RemoteException;

    void onDestroy() throws RemoteException;

    abstract class Stub extends Binder implements FontService {
        static final String DESCRIPTOR = "fontservice.FontService";

        /** The local object when the service runs in this process, else a proxy. */
        public static FontService fromBinder(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof FontService) {
                return (FontService) local;
            }
            return new Proxy(binder);
        }
    }

    final class Proxy implements FontService {
        private final IBinder remote;

        Proxy(IBinder remote) {
            this.remote = remote;
        }

        private void call(int code, WindowManager.LayoutParams params) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(Stub.DESCRIPTOR);
                if (params != null) {
                    data.writeInt(1);
                    params.writeToParcel(data, 0);
                }
                remote.transact(code, data, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        @Override
        public void showWindow(WindowManager.LayoutParams params) throws RemoteException {
            call(IBinder.FIRST_CALL_TRANSACTION, params);
        }

        @Override
        public void onTabSwitched() throws RemoteException {
            call(IBinder.FIRST_CALL_TRANSACTION + 1, null);
        }

        @Override
        public void onResumed() throws RemoteException {
            call(IBinder.FIRST_CALL_TRANSACTION + 2, null);
        }

        @Override
        public void onDestroy() throws RemoteException {
            call(IBinder.FIRST_CALL_TRANSACTION + 3, null);
        }

        @Override
        public IBinder asBinder() {
            return remote;
        }
    }
}
