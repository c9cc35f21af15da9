/*
 * Turns speech recognizer events into small event maps and posts each map to the main looper,
 * where an EventDispatcher sends it on the plugin's callback channel. bindRecognizerEvents
 * attaches five instances to each new recognizer, one per type, so one class serves all five
 * events. Each case logs the event, then checks callbackChannel at event time and drops the event
 * if it is null. The dispatcher type chosen for each event decides how failures while sending are
 * handled.
 */
package cydatia.plugin;

import util.MapBuilder;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.microsoft.cognitiveservices.speech.CancellationDetails;
import com.microsoft.cognitiveservices.speech.ResultReason;
import com.microsoft.cognitiveservices.speech.SpeechRecognitionCanceledEventArgs;
import com.microsoft.cognitiveservices.speech.SpeechRecognitionEventArgs;
import com.microsoft.cognitiveservices.speech.util.EventHandler;

import java.util.HashMap;

// type selects the recognizer event handled: recognizing, recognized, session started, session stopped, canceled.
public final class RecognizerEventListener implements EventHandler {
    /**
     * 0 is recognizing, 1 recognized, 2 session started, 3 session stopped, and any other value
     * canceled, matching the order used in bindRecognizerEvents.
     */
    public final int type;
    public final SpeechRecognizerPlugin plugin;

    public RecognizerEventListener(SpeechRecognizerPlugin plugin, int type) {
        this.type = type;
        this.plugin = plugin;
    }

    @Override
    public final void onEvent(Object sender, Object eventArgs) {
        String details;
        switch (this.type) {
            case 0:
                SpeechRecognitionEventArgs speechRecognitionEventArgs = (SpeechRecognitionEventArgs) eventArgs;
                // Partial text that can still change before the matching recognized event arrives.
                String result = speechRecognitionEventArgs.getResult().getText();
                Log.i("CydaTiaPlugin", "正在识别中: " + result);
                if (plugin.callbackChannel != null) {
                    // For partial text "hel" the map is {event: recognizing, text: hel}.
                    HashMap<String, Object> eventMap = MapBuilder.twoEntries("event", "recognizing", "text", result);
                    // Dispatcher type 2 catches and logs an exception from the send instead of
                    // letting it escape.
                    new Handler(Looper.getMainLooper()).post(new EventDispatcher(plugin, eventMap, 2));
                    return;
                }
                return;
            case 1:
                SpeechRecognitionEventArgs speechRecognitionEventArgs2 = (SpeechRecognitionEventArgs) eventArgs;
                String result2 = speechRecognitionEventArgs2.getResult().getText();
                // The reason is sent as its enum name, for example {event: recognized, text:
                // hello, reason: RecognizedSpeech}.
                ResultReason reason = speechRecognitionEventArgs2.getResult().getReason();
                Log.i("CydaTiaPlugin", "识别完成: " + result2 + ", Reason: " + reason);
                if (plugin.callbackChannel != null) {
                    HashMap<String, Object> eventMap2 = MapBuilder.twoEntries("event", "recognized", "text", result2);
                    eventMap2.put("reason", reason.toString());
                    // Type 4 falls to the dispatcher's default branch, which sends only while the
                    // channel is non-null.
                    new Handler(Looper.getMainLooper()).post(new EventDispatcher(plugin, eventMap2, 4));
                    return;
                }
                return;
            case 2:
                Log.i("CydaTiaPlugin", "会话开始");
                if (plugin.callbackChannel != null) {
                    // Session events carry only the event key, with no text.
                    HashMap<String, Object> eventMap3 = MapBuilder.singleEntry("event", "sessionStarted");
                    new Handler(Looper.getMainLooper()).post(new EventDispatcher(plugin, eventMap3, 0));
                    return;
                }
                return;
            case 3:
                Log.i("CydaTiaPlugin", "会话结束");
                if (plugin.callbackChannel != null) {
                    HashMap<String, Object> eventMap4 = MapBuilder.singleEntry("event", "sessionStopped");
                    new Handler(Looper.getMainLooper()).post(new EventDispatcher(plugin, eventMap4, 1));
                    return;
                }
                return;
            default:
                // Every type other than 0 to 3 lands here, so the cast holds only because
                // bindRecognizerEvents attaches type 4 to the canceled event.
                SpeechRecognitionCanceledEventArgs speechRecognitionCanceledEventArgs = (SpeechRecognitionCanceledEventArgs) eventArgs;
                // details always ends up set. Possible values are the details text, a fallback when
                // the result or its details are null, or the exception message when reading
                // details fails.
                if (speechRecognitionCanceledEventArgs.getResult() != null) {
                    try {
                        CancellationDetails fromResult = CancellationDetails.fromResult(speechRecognitionCanceledEventArgs.getResult());
                        details = fromResult != null ? fromResult.toString() : "无详情";
                    } catch (Exception e) {
                        Log.e("CydaTiaPlugin", "获取取消详情失败", e);
                        details = "获取详情时出错: " + e.getMessage();
                    }
                } else {
                    details = "未知取消原因";
                }
                Log.i("CydaTiaPlugin", "识别被取消: " + details);
                if (plugin.callbackChannel != null) {
                    HashMap<String, Object> eventMap5 = MapBuilder.singleEntry("event", "canceled");
                    // The reason comes from the event args, while details comes from the result
                    // read above.
                    eventMap5.put("reason", speechRecognitionCanceledEventArgs.getReason().toString());
                    eventMap5.put("details", details);
                    // Dispatcher type 3 catches and logs a failure to send this event.
                    new Handler(Looper.getMainLooper()).post(new EventDispatcher(plugin, eventMap5, 3));
                    return;
                }
                return;
        }
    }
}
