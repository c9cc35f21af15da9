/*
 * Reports whether a Bluetooth headset or A2DP device is connected on the "bluetooth_audio_state"
 * event stream, and answers "bluetooth_audio" method calls that start, stop or query Bluetooth SCO
 * audio. onAttachedToEngine builds both channels. onListen registers stateReceiver for
 * connection-state broadcasts and sends the current state at once, and onCancel unregisters it.
 * startBluetoothSco registers a ScoStateReceiver and posts a five-second timeout step on the main
 * looper before asking the AudioManager to start SCO. The reply then comes from that receiver or
 * that step, and the receiver clears scoReceiver when it finishes.
 */
package cydatia.plugin;

import compat.PermissionHelper;

import engine.EngineBinding;
import engine.EnginePlugin;

import events.EventOutput;

import messaging.Messenger;
import messaging.MethodCallData;
import messaging.MethodChannelWrapper;
import messaging.MethodHandler;
import messaging.MethodResult;
import messaging.StreamListener;

import receivers.ConnectionReceiver;

import reply.ReplyResult;

import streams.TaskObserver;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioManager;

public class BluetoothAudioPlugin implements EnginePlugin, MethodHandler, StreamListener {
    /**
     * Stream channel that calls this plugin's onListen and onCancel when the Dart side subscribes
     * or unsubscribes.
     */
    public TaskObserver audioStateChannel;
    public Context context;
    /**
     * Non-null only between onListen and onCancel. reportScoState sends nothing while it is null,
     * and onDetachedFromEngine takes a non-null sink to mean stateReceiver is still registered.
     */
    public EventOutput eventSink;
    /**
     * Set by startBluetoothSco and set back to null by the receiver itself once SCO comes up, so a
     * non-null value at detach means it is still registered.
     */
    public ScoStateReceiver scoReceiver;
    public AudioManager audioManager;
    public MethodChannelWrapper methodChannel;
    /**
     * The same instance is registered in onListen and unregistered in onCancel or on detach, so
     * each unregisterReceiver call matches that registration.
     */
    public final ConnectionReceiver stateReceiver = new ConnectionReceiver(this, 6);

    /**
     * Sends true if either profile is connected and false when the device has no adapter. It sends
     * nothing when no sink is listening or the connect permission is missing.
     */
    public final void reportScoState() {
        if (eventSink == null) return;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            eventSink.success(false);
            return;
        }
        // A result other than 0 (granted) returns without sending, because the profile queries
        // below need this permission on platform versions that define it.
        if (PermissionHelper.checkSelfPermission(context, "android.permission.BLUETOOTH_CONNECT") != 0) {
            return;
        }
        boolean headsetConnected = adapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED;
        boolean a2dpConnected = adapter.getProfileConnectionState(BluetoothProfile.A2DP) == BluetoothProfile.STATE_CONNECTED;
        // For example, a disconnected headset together with a connected A2DP speaker still sends
        // true.
        eventSink.success(headsetConnected || a2dpConnected);
    }

    @Override
    public void onAttachedToEngine(EngineBinding binding) {
        context = binding.context;
        // Every SCO method call below goes through this AudioManager.
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        Messenger messenger = binding.messenger;
        methodChannel = new MethodChannelWrapper(messenger, "bluetooth_audio");
        methodChannel.setHandler(this);
        audioStateChannel = new TaskObserver(messenger, "bluetooth_audio_state");
        audioStateChannel.setListener(this);
    }

    @Override
    public void onCancel() {
        context.unregisterReceiver(stateReceiver);
        eventSink = null;
    }

    @Override
    public void onDetachedFromEngine(EngineBinding binding) {
        methodChannel.setHandler(null);
        audioStateChannel.setListener(null);
        // unregisterReceiver throws for a receiver that is not registered, so each call is wrapped
        // and its exception dropped.
        if (eventSink != null) {
            try {
                context.unregisterReceiver(stateReceiver);
            } catch (Exception e) {
            }
        }
        if (scoReceiver != null) {
            try {
                context.unregisterReceiver(scoReceiver);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onMethodCall(MethodCallData call, MethodResult result) {
        String method = call.method;
        switch (method) {
            case "startBluetoothSco":
                // When SCO is already on, the call replies true at once and no receiver or timeout
                // is set up.
                if (audioManager.isBluetoothScoOn()) {
                    ((ReplyResult) result).success(true);
                    return;
                }
                // The same main-looper handler runs the timeout step and is handed to the
                // receiver, so the receiver can remove that step with removeCallbacks.
                android.os.Handler handler = new android.os.Handler(android.os.Looper.getMainLooper());
                ReplyResult reply = (ReplyResult) result;
                final io.flutter.plugins.camera.PostedStep timeoutRunnable = new io.flutter.plugins.camera.PostedStep(7, this, reply);
                // The receiver holds the timeout step and the reply, so on a connected state
                // update it can cancel the step and answer true.
                scoReceiver = new ScoStateReceiver(this, handler, timeoutRunnable, reply);
                IntentFilter filter = new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
                // Registering before startBluetoothSco means a state update sent right after the
                // start call is not missed.
                context.registerReceiver(scoReceiver, filter);
                // Gives up waiting for the SCO connection after five seconds.
                handler.postDelayed(timeoutRunnable, 5000L);
                // No reply is sent here; it comes later from the receiver, or from the timeout
                // step built with the same reply.
                audioManager.startBluetoothSco();
                break;
            case "stopBluetoothSco":
                try {
                    // Stopping only when SCO is on still replies true when it was already off, so
                    // repeated stop calls succeed.
                    if (audioManager.isBluetoothScoOn()) {
                        audioManager.stopBluetoothSco();
                        audioManager.setBluetoothScoOn(false);
                    }
                    ((ReplyResult) result).success(true);
                } catch (Exception e) {
                    ((ReplyResult) result).error("STOP_SCO_ERROR", e.getMessage(), null);
                }
                break;
            case "isBluetoothScoOn":
                try {
                    boolean isOn = audioManager.isBluetoothScoOn();
                    ((ReplyResult) result).success(isOn);
                } catch (Exception e) {
                    ((ReplyResult) result).error("CHECK_SCO_ERROR", e.getMessage(), null);
                }
                break;
            // Any method name not listed above is answered with notImplemented.
            default:
                ((ReplyResult) result).notImplemented();
                break;
        }
    }

    @Override
    public void onListen(Object arguments, EventOutput eventSink) {
        // The sink is stored before registering the receiver and reporting, so the first report
        // and any early broadcast reach it.
        this.eventSink = eventSink;
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        context.registerReceiver(stateReceiver, filter);
        // Sends the current state right away instead of waiting for the next connection-change
        // broadcast.
        reportScoState();
    }
}
