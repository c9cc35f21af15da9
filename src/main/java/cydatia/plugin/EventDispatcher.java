package cydatia.plugin;

import messaging.MethodChannelWrapper;

import android.util.Log;

import java.util.HashMap;

// Sends a speech event to the callback channel; type selects how failures are handled.
public final class EventDispatcher implements Runnable {
    public final int type;
    public final SpeechRecognizerPlugin plugin;
    public final HashMap eventData;

    public EventDispatcher(SpeechRecognizerPlugin plugin, HashMap eventData, int type) {
        this.type = type;
        this.plugin = plugin;
        this.eventData = eventData;
    }

    @Override
    public final void run() {
        // Each type sends the same "onSpeechEvent" call, and none once onDetachedFromEngine has set
        // the channel to null; only the failure handling differs.
        // RecognizerEventListener uses 0 for session started, 1 for session stopped, 2 for
        // recognizing, 3 for canceled and 4 (default) for recognized.
        switch (this.type) {
            case 0:
                if (this.plugin.callbackChannel != null) this.plugin.callbackChannel.invoke(null, eventData, "onSpeechEvent");
                break;
            case 1:
                if (plugin.callbackChannel != null) plugin.callbackChannel.invoke(null, eventData, "onSpeechEvent");
                break;
            case 2:
                MethodChannelWrapper methodChannelWrapper = plugin.callbackChannel;
                // The channel is read again here on the main thread, because onDetachedFromEngine
                // may set it to null after the event was posted.
                if (methodChannelWrapper != null) {
                    try {
                        methodChannelWrapper.invoke(null, eventData, "onSpeechEvent");
                        break;
                    } catch (Exception e) {
                        Log.e("CydaTiaPlugin", "调用 Flutter 回调失败", e);
                    }
                } else {
                    Log.w("CydaTiaPlugin", "callbackChannel 已被置空，事件丢弃: " + eventData);
                    break;
                }
                break;
            case 3:
                // Any exception from the call is logged and swallowed, so it never reaches the
                // main looper.
                try {
                    plugin.callbackChannel.invoke(null, eventData, "onSpeechEvent");
                    return;
                } catch (Exception e) {
                    Log.e("CydaTiaPlugin", "发送取消事件回调失败", e);
                    return;
                }
            default:
                if (plugin.callbackChannel != null) plugin.callbackChannel.invoke(null, eventData, "onSpeechEvent");
                break;
        }
    }
}
