/*
 * ServiceConnection that stores the remote interface in PlaybackController.service and forwards
 * callbacks to an optional inner connection. On connect the shared field is set before the inner
 * callback runs, so that callback can already send playback commands. On disconnect the inner
 * callback runs first, while the field still holds the old interface.
 */
package pl.pellefen.openfm.util;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import pl.pellefen.openfm.service.OpenFMServiceStub;

public final class ServiceConnectionDelegate implements ServiceConnection {
    private final ServiceConnection delegate;

    public ServiceConnectionDelegate(ServiceConnection delegate) {
        super();
        this.delegate = delegate;
    }

    @Override
    public void onServiceConnected(final ComponentName classname, final IBinder obj) {
        PlaybackController.service = OpenFMServiceStub.asInterface(obj);

        if (delegate != null) {
            delegate.onServiceConnected(classname, obj);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName classname) {
        if (delegate != null) {
            delegate.onServiceDisconnected(classname);
        }
        PlaybackController.service = null;
    }
}
