/*
 * One receiver class with two roles chosen by its constructor. Kind 0 is built by
 * BluetoothAudioPlugin.startBluetoothSco. When an SCO state broadcast reports the connected state,
 * it cancels the pending timeout step, unregisters itself, clears the plugin's scoReceiver and
 * replies true. Kind 1 wraps a ServiceHolder whose service is a ConnectivityManager. onListen
 * registers a default-network callback and posts the current transport names, onReceive sends
 * fresh names, and onCancel unregisters the callback. The target, companion and sink fields hold
 * different types for each kind.
 */
package cydatia.plugin;

import dispatch.PostedTask;

import events.EventOutput;

import messaging.StreamListener;

import network.NetworkWatcher;

import reply.ReplyResult;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

// kind 0 waits for the SCO audio connection to come up; kind 1 streams network capability changes.
public final class ScoStateReceiver extends BroadcastReceiver implements StreamListener {
    /**
     * Fixed by the constructor used: 0 for SCO waiting, 1 for network streaming.
     */
    public final int kind;
    public final Handler handler;
    /**
     * Kind 0 holds the timeout PostedStep here, and kind 1 the ServiceHolder for the connectivity
     * service.
     */
    public final Object target;
    /**
     * Kind 0 holds the BluetoothAudioPlugin. Kind 1 holds the NetworkWatcher while a listener is
     * active and null otherwise.
     */
    public Object companion;
    /**
     * Kind 0 holds the pending ReplyResult, and kind 1 the EventOutput stored by onListen.
     */
    public Object sink;

    /**
     * Kind 1 constructor, where companion and sink stay null until onListen.
     */
    public ScoStateReceiver(Context context, io.flutter.plugins.imagepicker.ServiceHolder connectivity) {
        this.kind = 1;
        this.handler = new Handler(Looper.getMainLooper());
        this.target = connectivity;
    }

    @Override
    public void onCancel() {
        // companion is null when nothing is registered, so a second cancel does nothing.
        NetworkWatcher networkCallback = (NetworkWatcher) this.companion;
        if (networkCallback != null) {
            ((ConnectivityManager) ((io.flutter.plugins.imagepicker.ServiceHolder) this.target).service).unregisterNetworkCallback(networkCallback);
            this.companion = null;
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (this.kind) {
            case 0:
                // A missing extra reads as -1 and never matches. Only state 1, connected, ends the
                // wait, and every other state leaves the timeout pending.
                if (intent.getIntExtra("android.media.extra.SCO_AUDIO_STATE", -1) == 1) {
                    // Removing the timeout step first stops it from running after this reply.
                    this.handler.removeCallbacks((io.flutter.plugins.camera.PostedStep) this.target);
                    try {
                        // An exception from any of these three steps ends the call with nothing
                        // further done.
                        context.unregisterReceiver(this);
                        ((BluetoothAudioPlugin) this.companion).scoReceiver = null;
                        ((ReplyResult) this.sink).success(true);
                        return;
                    } catch (Exception ignored) {
                        return;
                    }
                }
                return;
            default:
                // With no listener stored yet, a broadcast is ignored.
                EventOutput eventOutput = (EventOutput) this.sink;
                if (eventOutput != null) {
                    ConnectivityManager connectivityManager = (ConnectivityManager) ((io.flutter.plugins.imagepicker.ServiceHolder) this.target).service;
                    Network activeNetwork = connectivityManager.getActiveNetwork();
                    NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
                    // Sends the transport names of whatever network is active at the moment of the
                    // broadcast.
                    eventOutput.success(io.flutter.plugins.imagepicker.ServiceHolder.transportNames(networkCapabilities));
                    return;
                }
                return;
        }
    }

    @Override
    public void onListen(Object arguments, EventOutput eventOutput) {
        this.sink = eventOutput;
        // A new callback is made on each listen and kept in companion, so onCancel can unregister
        // that same object.
        NetworkWatcher networkCallback = new NetworkWatcher(this, 2);
        this.companion = networkCallback;
        io.flutter.plugins.imagepicker.ServiceHolder connectivity = (io.flutter.plugins.imagepicker.ServiceHolder) this.target;
        ((ConnectivityManager) connectivity.service).registerDefaultNetworkCallback(networkCallback);
        ConnectivityManager connectivityManager = (ConnectivityManager) connectivity.service;
        // Snapshot of the current network, so the listener gets a value before any change happens.
        NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
        ArrayList networkTypes = io.flutter.plugins.imagepicker.ServiceHolder.transportNames(networkCapabilities);
        PostedTask postedTask = new PostedTask(1, this, networkTypes);
        // The first list is delivered through a task posted to the main-looper handler, not sent
        // directly from here.
        this.handler.post(postedTask);
    }

    /**
     * Kind 0 constructor, used only by startBluetoothSco.
     */
    public ScoStateReceiver(BluetoothAudioPlugin plugin, Handler handler, io.flutter.plugins.camera.PostedStep timeoutRunnable, ReplyResult reply) {
        this.kind = 0;
        this.companion = plugin;
        this.handler = handler;
        this.target = timeoutRunnable;
        this.sink = reply;
    }
}
