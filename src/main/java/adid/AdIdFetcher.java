/*
 * Reads the advertising ID and tracking flag from the Google Play services advertising-ID service,
 * using raw Binder transactions on a worker thread. fetchAdInfo first checks that the Play Store
 * package is installed. It then binds with a ServiceConnectionWaiter and blocks in takeBinder
 * until the connection callback hands over the IBinder. AdIdServiceProxy then makes both calls,
 * and the service is unbound in a finally block. Any failure, checked or not, reaches the caller
 * unchanged through sneakyThrow.
 */
package adid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 获取广告标识信息
 */
abstract class AdIdFetcher {

    static AdInfo fetchAdInfo(Context context) {
        // Connection callbacks arrive on the main thread, so blocking it in takeBinder would wait
        // forever for a binder that is never delivered.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot be called from the main thread");
        }

        AdInfo adInfo = null;
        try {
            PackageManager pm = context.getPackageManager();
            // getPackageInfo throws NameNotFoundException when the Play Store package is absent,
            // which ends the fetch before any bind is attempted.
            pm.getPackageInfo("com.android.vending", 0);
            ServiceConnectionWaiter serviceConnectionWaiter = new ServiceConnectionWaiter();
            Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
            intent.setPackage("com.google.android.gms");
            if (!context.bindService(intent, serviceConnectionWaiter, Context.BIND_AUTO_CREATE)) {
                throw new IOException("Google Play connection failed");
            }
            try {
                AdIdServiceProxy serviceProxy = new AdIdServiceProxy(serviceConnectionWaiter.takeBinder());
                adInfo = new AdInfo(serviceProxy.getAdId(), serviceProxy.isLimitAdTrackingEnabled(true));
            } finally {
                context.unbindService(serviceConnectionWaiter);
            }

        } catch (Throwable e) {
            // sneakyThrow never returns normally; writing throw only ends this branch for Java's
            // flow rules, and the original exception, for example a RemoteException, propagates as
            // is.
            throw sneakyThrow(e);
        }
        return adInfo;
    }

    /**
     * 不声明受检异常而直接抛出
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so any Throwable is thrown without being wrapped or
        // declared.
        throw (T) thrown;
    }

    public static final class AdInfo {
        private final String adId;
        private final boolean limitAdTracking;

        AdInfo(String adId, boolean limitAdTracking) {
            this.adId = adId;
            this.limitAdTracking = limitAdTracking;
        }

        public String getAdId() {
            return this.adId;
        }
    }

    private static final class AdIdServiceProxy implements IInterface {
        private IBinder binder;

        AdIdServiceProxy(IBinder pBinder) {
            binder = pBinder;
        }

        @Override
        public IBinder asBinder() {
            return binder;
        }

        public String getAdId() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            String id;
            try {
                // The interface token has to come first because the receiving side checks it; the
                // reply to transaction 1 holds an exception header and then the ID string.
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                binder.transact(1, data, reply, 0);
                // readException rethrows any exception the service wrote into the reply, before
                // the payload is read.
                reply.readException();
                id = reply.readString();
            } finally {
                reply.recycle();
                data.recycle();
            }

            return id;
        }

        boolean isLimitAdTrackingEnabled(boolean paramBoolean) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            boolean limitAdTracking;
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                // The boolean is sent as an int, 1 or 0, and any nonzero reply int counts as true.
                data.writeInt(paramBoolean ? 1 : 0);
                binder.transact(2, data, reply, 0);
                reply.readException();
                limitAdTracking = 0 != reply.readInt();
            } finally {
                reply.recycle();
                data.recycle();
            }

            return limitAdTracking;
        }
    }

    private static final class ServiceConnectionWaiter implements ServiceConnection {

        boolean connected = false;
        private final LinkedBlockingQueue binderQueue = new LinkedBlockingQueue(1);

        /**
         * 获取IBinder
         */
        public IBinder takeBinder() throws InterruptedException {
            // A second take would wait on a queue that the first take already emptied.
            if (connected) {
                throw new IllegalStateException();
            }
            connected = true;
            return (IBinder) binderQueue.take();
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                // Only the first binder is kept; calling put on the full one-slot queue would
                // block this callback.
                if (binderQueue.size() == 0) {
                    binderQueue.put(service);
                }
            } catch (Exception e) {
                return;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            try {
                // Drops a binder that has not yet been taken, so a waiting takeBinder holds out
                // for the next connection.
                binderQueue.clear();
            } catch (Exception e) {
                ;
            }
        }
    }
}
