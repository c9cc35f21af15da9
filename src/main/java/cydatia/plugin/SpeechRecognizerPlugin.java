/*
 * Runs a continuous speech recognizer for the "azure_speech_recognizer" method channel and sends
 * its events back on "azure_speech_callback". initializeRecognizer builds the speech config, an
 * audio input picked by mode, the recognizer and its five event listeners. start and stop calls
 * then drive recognition, and pushAudioData feeds bytes when the mode is "rtc". switchMode
 * rebuilds the recognizer around a new audio input but keeps the stored speechConfig.
 * closeRecognizer and detach tear everything down. All of this shares the recognizer, audio and
 * mode fields, while the listeners read callbackChannel.
 */
package cydatia.plugin;

import background.BackgroundTask;

import engine.EngineBinding;
import engine.EnginePlugin;

import messaging.Messenger;
import messaging.MethodCallData;
import messaging.MethodChannelWrapper;
import messaging.MethodHandler;
import messaging.MethodResult;

import reply.ReplyResult;

import android.util.Log;

import com.microsoft.cognitiveservices.speech.AutoDetectSourceLanguageConfig;
import com.microsoft.cognitiveservices.speech.SpeechConfig;
import com.microsoft.cognitiveservices.speech.SpeechRecognizer;
import com.microsoft.cognitiveservices.speech.audio.AudioConfig;
import com.microsoft.cognitiveservices.speech.audio.AudioInputStream;
import com.microsoft.cognitiveservices.speech.audio.AudioStreamFormat;
import com.microsoft.cognitiveservices.speech.audio.PushAudioInputStream;

import java.util.ArrayList;
import java.util.List;

public class SpeechRecognizerPlugin implements EnginePlugin, MethodHandler {
    /**
     * Kept after initialization so switchMode can build a new recognizer without asking again for
     * key and region.
     */
    public SpeechConfig speechConfig;
    public SpeechRecognizer recognizer;
    /**
     * Non-null only in "rtc" mode, so pushAudioData fails with INVALID_STATE in any other mode.
     */
    public PushAudioInputStream pushStream;
    public AudioConfig audioConfig;
    public MethodChannelWrapper recognizerChannel;
    /**
     * Has no handler and is only used for outgoing events. Once it is null after detach, new
     * events are dropped.
     */
    public MethodChannelWrapper callbackChannel;
    /**
     * "normal" after construction and after each close. switchMode compares the requested mode
     * against it.
     */
    public String mode = "normal";

    /**
     * Each resource is closed on its own and its field is cleared even when closing throws, so the
     * next configureAudio starts from nothing.
     */
    public final void releaseAudio() {
        if (pushStream != null) {
            try {
                pushStream.close();
            } catch (Exception e) {
                Log.e("CydaTiaPlugin", "关闭音频输入流失败", e);
            }
            pushStream = null;
        }
        if (audioConfig != null) {
            try {
                audioConfig.close();
            } catch (Exception e) {
                Log.e("CydaTiaPlugin", "关闭音频配置失败", e);
            }
            audioConfig = null;
        }
    }

    /**
     * With no recognizer open, this only releases audio and resets speechConfig and mode.
     */
    public final void closeRecognizer() {
        if (recognizer != null) {
            // The recognizer is closed and cleared before its audio is released below, so nothing
            // still uses the audio and a later initializeRecognizer keeps its new recognizer.
            new BackgroundTask(this, 25).run();
        }
        releaseAudio();
        speechConfig = null;
        mode = "normal";
    }

    /**
     * Only the exact string "rtc" picks the push stream, so null or any other mode uses the
     * default microphone.
     */
    public final void configureAudio(String mode) {
        if ("rtc".equals(mode)) {
            // 16 kHz, 16-bit, two channels, so one second of pushed audio is 16000 × 2 bytes × 2
            // channels = 64000 bytes, and pushAudioData input must be in this format.
            pushStream = AudioInputStream.createPushStream(AudioStreamFormat.getWaveFormatPCM(16000L, (short) 16, (short) 2));
            audioConfig = AudioConfig.fromStreamInput(pushStream);
            Log.i("CydaTiaPlugin", "RTC模式：使用推送音频流");
        } else {
            audioConfig = AudioConfig.fromDefaultMicrophoneInput();
            Log.i("CydaTiaPlugin", "普通模式：使用默认麦克风输入");
        }
    }

    /**
     * Listeners belong to one recognizer instance, so this runs after each new recognizer is built
     * and does nothing when there is none.
     */
    public final void bindRecognizerEvents() {
        if (recognizer == null) return;
        recognizer.recognizing.addEventListener(new RecognizerEventListener(this, 0));
        recognizer.recognized.addEventListener(new RecognizerEventListener(this, 1));
        recognizer.sessionStarted.addEventListener(new RecognizerEventListener(this, 2));
        recognizer.sessionStopped.addEventListener(new RecognizerEventListener(this, 3));
        recognizer.canceled.addEventListener(new RecognizerEventListener(this, 4));
    }

    @Override
    public void onAttachedToEngine(EngineBinding binding) {
        Messenger messenger = binding.messenger;
        recognizerChannel = new MethodChannelWrapper(messenger, "azure_speech_recognizer");
        recognizerChannel.setHandler(this);
        // Unlike recognizerChannel, this gets no handler; the plugin only calls out on it.
        callbackChannel = new MethodChannelWrapper(messenger, "azure_speech_callback");
    }

    @Override
    public void onDetachedFromEngine(EngineBinding binding) {
        // The recognizer and audio are closed before the channels are cleared.
        closeRecognizer();
        if (recognizerChannel != null) {
            recognizerChannel.setHandler(null);
            recognizerChannel = null;
        }
        if (callbackChannel != null) {
            callbackChannel.setHandler(null);
            callbackChannel = null;
        }
    }

    @Override
    public void onMethodCall(MethodCallData call, MethodResult result) {
        String method = call.method;
        switch (method) {
            case "pushAudioData":
                try {
                    // A value that is not a byte array throws here and is answered with
                    // PUSH_AUDIO_ERROR.
                    byte[] audioData = (byte[]) call.argument("audioData");
                    // In normal mode pushStream is null, so the call gets INVALID_STATE even with
                    // data.
                    if (pushStream != null && audioData != null) {
                        pushStream.write(audioData);
                        ((ReplyResult) result).success(true);
                    } else {
                        ((ReplyResult) result).error("INVALID_STATE", "Audio stream not initialized or audio data is null", null);
                    }
                } catch (Exception e) {
                    Log.e("CydaTiaPlugin", "推送音频数据失败", e);
                    ((ReplyResult) result).error("PUSH_AUDIO_ERROR", e.getMessage(), null);
                }
                break;
            case "stopContinuousRecognition":
                try {
                    if (recognizer != null) {
                        // Not awaited, so success only means the stop was requested.
                        recognizer.stopContinuousRecognitionAsync();
                        ((ReplyResult) result).success(true);
                        Log.i("CydaTiaPlugin", "停止连续识别");
                    } else {
                        ((ReplyResult) result).error("NOT_INITIALIZED", "语音识别器未初始化", null);
                    }
                } catch (Exception e) {
                    Log.e("CydaTiaPlugin", "停止连续识别失败", e);
                    ((ReplyResult) result).error("STOP_ERROR", e.getMessage(), null);
                }
                break;
            case "switchMode":
                try {
                    // A missing mode is an error, and a mode equal to the current one replies
                    // success without rebuilding.
                    String newMode = (String) call.argument("mode");
                    if (newMode == null) {
                        ((ReplyResult) result).error("INVALID_ARGUMENTS", "Mode is required", null);
                        break;
                    }
                    if (newMode.equals(mode)) {
                        ((ReplyResult) result).success(true);
                        break;
                    }
                    if (speechConfig != null && recognizer != null) {
                        // Waits for the stop to finish before closing, so the old recognizer is
                        // not closed while recognition is still running.
                        recognizer.stopContinuousRecognitionAsync().get();
                        recognizer.close();
                        // This rebuild always uses zh-CN and en-US, not any language list given to
                        // initializeRecognizer.
                        ArrayList<String> languages = new ArrayList<>();
                        languages.add("zh-CN");
                        languages.add("en-US");
                        AutoDetectSourceLanguageConfig langConfig = AutoDetectSourceLanguageConfig.fromLanguages(languages);
                        // The old audio input is released only after the recognizer using it is
                        // closed.
                        releaseAudio();
                        configureAudio(newMode);
                        // The new recognizer is not started here, so recognition stays stopped
                        // until startContinuousRecognition is called again.
                        recognizer = new SpeechRecognizer(speechConfig, langConfig, audioConfig);
                        mode = newMode;
                        bindRecognizerEvents();
                        ((ReplyResult) result).success(true);
                        Log.i("CydaTiaPlugin", "模式切换成功: " + newMode);
                    } else {
                        ((ReplyResult) result).error("NOT_INITIALIZED", "Recognizer not initialized", null);
                    }
                } catch (Exception e) {
                    Log.e("CydaTiaPlugin", "切换模式失败", e);
                    ((ReplyResult) result).error("SWITCH_MODE_ERROR", e.getMessage(), null);
                }
                break;
            case "initializeRecognizer":
                try {
                    String subscriptionKey = (String) call.argument("subscriptionKey");
                    String region = (String) call.argument("region");
                    List<String> language = (List<String>) call.argument("language");
                    String requestedMode = (String) call.argument("mode");
                    // Key and region are required, while language and mode may be missing.
                    if (subscriptionKey == null || region == null) {
                        ((ReplyResult) result).error("INVALID_ARGUMENTS", "Subscription key and region are required", null);
                        break;
                    }
                    // Any earlier recognizer and audio are closed first, so a second initialize
                    // replaces the first.
                    closeRecognizer();
                    speechConfig = SpeechConfig.fromSubscription(subscriptionKey, region);
                    // A null or empty list falls back to zh-CN and en-US.
                    if (language == null || language.isEmpty()) {
                        Log.i("CydaTiaPlugin", "使用默认语言: zh-CN,en-US");
                        language = new ArrayList<>();
                        language.add("zh-CN");
                        language.add("en-US");
                    }
                    AutoDetectSourceLanguageConfig langConfig = AutoDetectSourceLanguageConfig.fromLanguages(language);
                    // A null mode gives microphone input and is stored as null, so any later
                    // switchMode request goes on to rebuild.
                    configureAudio(requestedMode);
                    recognizer = new SpeechRecognizer(speechConfig, langConfig, audioConfig);
                    mode = requestedMode;
                    bindRecognizerEvents();
                    ((ReplyResult) result).success(true);
                    Log.i("CydaTiaPlugin", "语音识别器初始化成功，模式: " + requestedMode);
                } catch (Exception e) {
                    Log.e("CydaTiaPlugin", "初始化语音识别器失败", e);
                    ((ReplyResult) result).error("INIT_ERROR", e.getMessage(), null);
                }
                break;
            case "closeRecognizer":
                try {
                    // Closing with nothing open still replies true.
                    closeRecognizer();
                    ((ReplyResult) result).success(true);
                    Log.i("CydaTiaPlugin", "语音识别器已关闭");
                } catch (Exception e) {
                    Log.e("CydaTiaPlugin", "关闭语音识别器失败", e);
                    ((ReplyResult) result).error("CLOSE_ERROR", e.getMessage(), null);
                }
                break;
            case "startContinuousRecognition":
                try {
                    if (recognizer != null) {
                        // Not awaited, so the reply means the start was requested. Session and
                        // result events then arrive through the listeners.
                        recognizer.startContinuousRecognitionAsync();
                        ((ReplyResult) result).success(true);
                        Log.i("CydaTiaPlugin", "开始连续识别");
                    } else {
                        ((ReplyResult) result).error("NOT_INITIALIZED", "语音识别器未初始化", null);
                    }
                } catch (Exception e) {
                    Log.e("CydaTiaPlugin", "启动连续识别失败", e);
                    ((ReplyResult) result).error("START_ERROR", e.getMessage(), null);
                }
                break;
            // Any other method name is answered with notImplemented.
            default:
                ((ReplyResult) result).notImplemented();
                break;
        }
    }
}
