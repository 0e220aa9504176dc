/*
 * Listens for connectivity-change broadcasts and reports each one to the host's
 * onConnectivityChanged as -1, 0 or 1. register() builds a one-thread executor and registers this
 * receiver with the host's context. Each broadcast then becomes a ConnectivityTask that runs on
 * that executor, so the network check stays off onReceive. unregister() removes the receiver and
 * shuts the executor down, and the registered flag makes repeated calls to either method return
 * early.
 */
package app.motion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** 用于接收网络连接变化事件 */
public final class ConnectivityReceiver extends BroadcastReceiver {
    /**
     * run() reads intent without a null check, so setIntent must be called before the task is
     * executed.
     */
    class ConnectivityTask implements Runnable {
        private ConnectivityReceiver receiver;
        private Intent intent;
        private Context context;

        public ConnectivityTask(Context context) {
            this.receiver = ConnectivityReceiver.this;
            this.context = context;
        }

        public final void setIntent(Intent intent) {
            this.intent = intent;
        }

        @Override
        public final void run() {
            // A missing extra defaults to false and counts as connected: -1 is sent only when the
            // broadcast itself reports no connectivity, and 0 when it reports a connection that
            // GeoUtils cannot confirm.
            boolean isConnected = !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false); //是否连接
            if (isConnected) {
                if (!GeoUtils.isNetworkAvailable(context))
                	receiver.host.onConnectivityChanged(0);
                else
                	receiver.host.onConnectivityChanged(1);
            } else {
                receiver.host.onConnectivityChanged(-1);
            }
        }
    }

    private final ConnectivityHost host;
    private boolean registered;
    private ExecutorService executor;
    private ConnectivityTask task;
    
    public ConnectivityReceiver(ConnectivityHost host) {
        this.host = host;
    }

    public final void register() {
        if (registered)
            return;
        registered = true;
        IntentFilter filters = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        try {
            // With one worker thread, the reports run one after another in the order the
            // broadcasts arrived.
            executor = Executors.newFixedThreadPool(1);
            task = new ConnectivityTask(host.context);
            host.context.registerReceiver(this, filters); 
        } catch (Exception e) {
        }
    }
    
    public final void unregister() {
    	if (!registered)
    		return;
        registered = false;
        try {
            host.context.unregisterReceiver(this);
            executor.shutdown();
        } catch (Exception e) {
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
		if (intent == null)
			return;
        try {
            // Each broadcast gets its own task, so a queued report keeps its own intent.
            this.task = new ConnectivityTask(host.context);
            this.task.setIntent(intent);
            // If registration failed before the executor existed, the exception is caught and the
            // broadcast is dropped.
            this.executor.execute(this.task);
        } catch (Exception e) {
        }
    }
}
