package app.motion;

import android.content.Context;

/** Receives ConnectivityReceiver's reports; the caller gives onConnectivityChanged its body. */
public abstract class ConnectivityHost {

    final Context context;

    public ConnectivityHost(Context context) {
        this.context = context;
    }

    /** 1 connected with a usable network, 0 connected without one, -1 no connectivity. */
    public abstract void onConnectivityChanged(int state);
}
