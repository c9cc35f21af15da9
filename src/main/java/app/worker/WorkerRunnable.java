/*
 * Packs many unrelated background jobs into one Runnable, and run switches on kind to pick one.
 * Each branch casts payload and target to its own types, so whoever builds the object must pair
 * kind with matching objects or a ClassCastException follows. The jobs are: handing finished
 * futures to callbacks, draining serial task queues, completing task sources and futures,
 * collecting worker results, replying to billing timeouts, and making speech calls that write
 * their result into one-element arrays. Others post plugin channel callbacks. Kind 7 reuses
 * payload to hold the task that is running, which toString shows, and any kind not listed resumes
 * a coroutine continuation.
 */
package app.worker;

import app.attribution.AttributionListener;
import app.billing.BillingClientCore;
import app.billing.BillingResultInfo;
import app.billing.BillingResults;
import app.billing.RecognitionRequest;
import app.bridge.CallbackChannel;
import app.common.ListenerBridge;
import app.common.ToStringBuilder;
import app.common.ValueHolder;
import app.common.WorkSpecRecord;
import app.completer.Completer;
import app.concurrent.ChainedFuture;
import app.concurrent.FutureResults;
import app.concurrent.TransformedFuture;
import app.coroutines.CoroutineDispatcherBase;
import app.coroutines.ExceptionHandling;
import app.coroutines.ResumableContinuation;
import app.dispatch.DispatchSupport;
import app.dispatch.LimitedDispatcher;
import app.executor.SequentialExecutor;
import app.executor.WorkerState;
import app.futureaccess.FailureAccess;
import app.futureutil.FutureHelpers;
import app.lifecycle.ActivityCallbacks;
import app.links.ShortLinkListener;
import app.load.CallbackEntry;
import app.load.CallbackException;
import app.load.CallbackList;
import app.load.LoadJob;
import app.mlkit.MlKitException;
import app.plugin.SdkPlugin;
import app.reply.UiThreadReply;
import app.request.ResourceRequest;
import app.result.ReplyHandler;
import app.serial.SerialQueue;
import app.speech.ParticipantRequest;
import app.tasks.TaskRunnable;
import app.util.Checks;
import app.work.WorkerExecution;
import app.workcore.ForegroundDetails;
import app.workcore.WorkLogger;
import app.workcore.WorkResult;
import app.workfuture.CancelledMarker;
import app.workfuture.SettableResultFuture;
import app.workutil.ForegroundUpdateTask;
import app.workutil.ForegroundUpdater;
import app.workutil.MappedLiveData;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.play_billing.zzco;
import com.google.android.gms.internal.play_billing.zze;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.microsoft.cognitiveservices.speech.KeywordRecognizer;
import com.microsoft.cognitiveservices.speech.Recognizer;
import com.microsoft.cognitiveservices.speech.SpeechSynthesisResult;
import com.microsoft.cognitiveservices.speech.SpeechSynthesizer;
import com.microsoft.cognitiveservices.speech.intent.IntentRecognitionResult;
import com.microsoft.cognitiveservices.speech.intent.IntentRecognizer;
import com.microsoft.cognitiveservices.speech.transcription.Conversation;
import com.microsoft.cognitiveservices.speech.transcription.Participant;
import com.microsoft.cognitiveservices.speech.util.Contracts;
import com.microsoft.cognitiveservices.speech.util.IntRef;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;

import org.json.JSONObject;

/**
 * Runnable whose behaviour is selected by {@code kind}; {@code payload} and
 * {@code target} carry the arguments of the selected task.
 */
public final class WorkerRunnable implements Runnable {

    /**
     * Selects the branch in both run and toString; fixed at construction.
     */
    public final int kind;
    /**
     * Not final because drainQueue and kind 1 overwrite it with the task currently being run.
     */
    public Object payload;
    public final Object target;

    public WorkerRunnable(int kind, Object payload, Object target) {
        this.kind = kind;
        this.payload = payload;
        this.target = target;
    }

    /**
     * Delivers a loaded resource to one request, but only if that request is still registered on
     * the job. It holds the request's lock and then the job's, so neither can change during
     * delivery; code that locks both in the opposite order could deadlock with this.
     */
    private final void processTask() {
        ResourceRequest request = (ResourceRequest) this.payload;
        request.stateVerifier.verify();
        LoadJob job = (LoadJob) this.target;

        synchronized (request.lock) {
            synchronized (job) {
                CallbackList callbacks = job.callbacks;

                // Membership is tested with a fresh entry built from the request and the shared
                // callback executor, so the check relies on CallbackEntry equality; an
                // unregistered request skips delivery.
                if (callbacks.entries.contains(new CallbackEntry(request, Checks.CALLBACK_EXECUTOR))) {
                    job.resource.acquire();

                    try {
                        request.onResourceReady(job.resource, job.dataSource, job.fromAlternateCache);
                    } catch (Throwable e) {
                        // A failure in the callback is wrapped and thrown, which skips both
                        // removeCallback and the decrement below.
                        throw new CallbackException(e);
                    }

                    job.removeCallback(request);
                }

                // Reached whether or not the request was delivered, so each normal pass counts
                // down one pending callback.
                job.decrementPendingCallbacks();
            }
        }
    }

    /**
     * Runs queued tasks one at a time until the queue is empty, or leaves at once if another
     * worker already owns it. The RUNNING check, the poll and the switch to IDLE all happen under
     * the queue's lock, so they are atomic with respect to other code that synchronizes on the
     * queue.
     */
    public void drainQueue() {
        SequentialExecutor executor = (SequentialExecutor) target;
        boolean hasSetRunning = false;
        boolean interruptedDuringTask = false;

        try {
            while (true) {
                ArrayDeque queue = executor.queue;

                synchronized (queue) {
                    if (!hasSetRunning) {
                        // Another worker is already draining the queue.
                        if (executor.state == WorkerState.RUNNING) {
                            break;
                        }

                        // Counts each time a worker takes ownership; hasSetRunning makes this
                        // happen once per drain, not once per task.
                        executor.workerRunCount += 1L;
                        executor.state = WorkerState.RUNNING;
                        hasSetRunning = true;
                    }

                    // payload doubles as the running task so toString can show it; the finally
                    // below clears it after each task.
                    payload = (Runnable) queue.poll();

                    if (payload == null) {
                        executor.state = WorkerState.IDLE;
                        break;
                    }
                }

                // Thread.interrupted clears the flag before each task, so one task's interrupt
                // does not carry into the next; the flag is remembered here and restored at the
                // end.
                interruptedDuringTask |= Thread.interrupted();

                try {
                    ((Runnable) payload).run();
                } catch (RuntimeException e) {
                    // A RuntimeException from one task is logged and draining continues; an Error
                    // escapes to the kind 7 branch of run.
                    SequentialExecutor.LOG.log(Level.SEVERE, "Exception while executing runnable " + ((Runnable) payload), e);
                } finally {
                    payload = null;
                }
            }
        } finally {
            // Restores the interrupt status that Thread.interrupted cleared, so the calling thread
            // still sees it.
            if (interruptedDuringTask) Thread.currentThread().interrupt();
        }
    }

    @Override
    public final void run() {
        switch (kind) {
            // Delivers a completed future's outcome to the callback: onSuccess with the value,
            // onFailure with the underlying cause when getDone throws ExecutionException, and
            // onFailure with any other throwable as is.
            case 0 -> {
                ResultCallback callback = (ResultCallback) target;
                ExecutingFuture future = (ExecutingFuture) payload;

                if (future instanceof FailureAccess) {
                    BaseFuture baseFuture = (BaseFuture) future;
                    if (baseFuture instanceof TrustedFuture) {
                        boolean failed = baseFuture.value instanceof FailedState;
                    }
                }

                Object result;

                try {
                    result = FutureHelpers.getDone(future);
                } catch (ExecutionException e) {
                    callback.onFailure(e.getCause());
                    return;
                } catch (Throwable e) {
                    callback.onFailure(e);
                    return;
                }

                // Called outside the try, so an exception thrown by onSuccess is not routed back
                // into onFailure.
                callback.onSuccess(result);
            }
            // Runs tasks handed out by the limited dispatcher on this one worker; an exception
            // from a task goes to the coroutine exception handler and the loop moves on.
            case 1 -> {
                try {
                    int tasksRun = 0;

                    while (true) {
                        try {
                            ((Runnable) payload).run();
                        } catch (Throwable e) {
                            ExceptionHandling.handleException(e, EmptyCoroutineContext.INSTANCE);
                        }

                        Runnable next = ((LimitedDispatcher) target).obtainNextTask();
                        // The worker ends here once the dispatcher has no task left.
                        if (next == null) return;
                        payload = next;

                        // Yield the thread back to the underlying dispatcher after a batch of tasks.
                        if (++tasksRun >= 16) {
                            LimitedDispatcher dispatcher = (LimitedDispatcher) target;

                            // Example: the counter is never reset, so from the 16th task on this
                            // check runs after every task; once the delegate says to dispatch,
                            // this same runnable, with payload holding the next task, is
                            // resubmitted and this thread returns.
                            if (DispatchSupport.shouldDispatch(dispatcher.delegate, dispatcher)) {
                                LimitedDispatcher redispatched = (LimitedDispatcher) target;
                                DispatchSupport.dispatch(redispatched.delegate, redispatched, this);
                                return;
                            }
                        }
                    }
                } catch (Throwable e) {
                    // Reached only when obtaining or redispatching fails, since task exceptions
                    // are caught above; the running-worker count is lowered before rethrowing so
                    // this worker no longer counts as running.
                    LimitedDispatcher dispatcher = (LimitedDispatcher) target;

                    synchronized (dispatcher.workerLock) {
                        LimitedDispatcher.runningWorkers.decrementAndGet(dispatcher);
                    }

                    throw e;
                }
            }
            // Runs the callable and completes the task source. An MlKitException passes through
            // unchanged, any other Exception is wrapped in one with code 13, and a normal return
            // sets the result. An Error escapes and leaves the task source incomplete.
            case 2 -> {
                Callable task = (Callable) payload;
                TaskCompletionSource completion = (TaskCompletionSource) target;

                Object result;

                try {
                    result = task.call();
                } catch (MlKitException e) {
                    completion.setException(e);
                    return;
                } catch (Exception e) {
                    completion.setException(new MlKitException(13, e, "Internal error has occurred when executing ML Kit tasks"));
                    return;
                }

                completion.setResult(result);
            }
            case 3 -> {
                SerialQueue queue = (SerialQueue) payload;
                // Registers the current thread as the queue's runner; checkState fails if a thread
                // was already registered, so two tasks of this queue cannot run at once through
                // this path.
                Preconditions.checkState((Thread) ((AtomicReference) queue.runningThread).getAndSet(Thread.currentThread()) == null);
                Runnable task = (Runnable) target;

                try {
                    task.run();
                } catch (Throwable e) {
                    // On failure the runner is still cleared and afterRun still called; any error
                    // from that cleanup is attached as suppressed, so the task's own exception is
                    // the one thrown.
                    try {
                        ((AtomicReference) queue.runningThread).set(null);
                        queue.afterRun();
                    } catch (Throwable suppressed) {
                        e.addSuppressed(suppressed);
                    }

                    throw e;
                }

                ((AtomicReference) queue.runningThread).set(null);
                // Both the normal and the failing paths clear the runner before calling afterRun.
                queue.afterRun();
            }
            // Copies the input future's outcome into the transformed future: its value or its
            // ExecutionException cause goes to the completer, and a CancellationException cancels
            // the target without interruption. In every case the finally drops the target's
            // reference to the input future.
            case 4 -> {
                try {
                    ChainedFuture future = (TransformedFuture) target;
                    Object result = FutureResults.getUninterruptibly((ExecutingFuture) payload);
                    Completer completer = future.completer;

                    // A null completer leaves nowhere to report, so the value is dropped.
                    if (completer != null) {
                        completer.set(result);
                    }
                } catch (CancellationException e) {
                    ((TransformedFuture) target).cancel(false);
                } catch (ExecutionException e) {
                    ChainedFuture future = (TransformedFuture) target;
                    Throwable cause = e.getCause();
                    Completer completer = future.completer;

                    if (completer != null) {
                        completer.setException(cause);
                    }
                } finally {
                    ((TransformedFuture) target).inputFuture = null;
                }
            }
            // Forwards payload as a success reply to the handler's delegate.
            case 5 -> {
                ((ReplyHandler) ((ReplyHandler) target).delegate).success(payload);
            }
            // Collects a worker's result after its future completes; onWorkFinished is called on
            // every path, including one where get throws an unexpected RuntimeException.
            case 6 -> {
                String workDescription = (String) payload;
                WorkerExecution execution = (WorkerExecution) target;
                WorkSpecRecord workSpec = execution.workSpec;

                try {
                    try {
                        // Blocks until the result future completes. A null result is only logged,
                        // so execution.result keeps its previous value.
                        WorkResult result = (WorkResult) execution.resultFuture.get();

                        if (result != null) {
                            WorkLogger.get().debug(WorkerExecution.TAG, workSpec.workerClassName + " returned a " + result + ".");
                            execution.result = result;
                        } else WorkLogger.get().error(WorkerExecution.TAG, workSpec.workerClassName + " returned a null result. Treating it as a failure.");
                    } catch (CancellationException e) {
                        WorkLogger logger = WorkLogger.get();
                        String tag = WorkerExecution.TAG;
                        String message = workDescription + " was cancelled";

                        // Cancellation is logged only when the minimum level admits info.
                        if (logger.minLevel <= Log.INFO)
                            Log.i(tag, message, e);
                    } catch (InterruptedException | ExecutionException e) {
                        // Interruption and task exceptions are both only logged as errors;
                        // execution.result is left unchanged.
                        WorkLogger.get().errorWithCause(WorkerExecution.TAG, workDescription + " failed because it threw an exception/error", e);
                    }
                } finally {
                    execution.onWorkFinished();
                }
            }
            // An Error escaping drainQueue would leave the state RUNNING, so the catch resets it
            // to IDLE under the queue lock before rethrowing; otherwise later drains would see
            // RUNNING and stop at once.
            case 7 -> {
                try {
                    drainQueue();
                } catch (Error e) {
                    ArrayDeque queue = ((SequentialExecutor) target).queue;

                    synchronized (queue) {
                        ((SequentialExecutor) target).state = WorkerState.IDLE;
                    }

                    throw e;
                }
            }
            case 8 -> {
                MappedLiveData mapped = (MappedLiveData) target;
                synchronized (mapped.lock) {
                    // Mapping runs under the lock, so concurrent updates compare and store current
                    // one at a time.
                    Object output = mapped.mapper.apply(payload);
                    // Example: current "a" and output "a" posts nothing; current "a" and output
                    // null posts null; current null and output null posts nothing.
                    Object current = mapped.current;

                    // Only publish values that differ from the last published one.
                    if (current == null && output != null) {
                        mapped.current = output;
                        mapped.output.postValue(output);
                    } else if (current != null && !current.equals(output)) {
                        mapped.current = output;
                        mapped.output.postValue(output);
                    }
                }
            }
            // Does nothing if the outer future was already cancelled.
            case 9 -> {
                if (!(((ForegroundUpdateTask) target).future.state instanceof CancelledMarker)) {
                    // Any failure, including the IllegalStateException for missing details, fails
                    // the outer future instead of escaping.
                    try {
                        // Reads the details from the payload future; a null value counts as an
                        // error.
                        ForegroundDetails details = (ForegroundDetails) ((SettableResultFuture) payload).get();
                        if (details == null) {
                            throw new IllegalStateException("Worker was marked important (" + ((ForegroundUpdateTask) target).workSpec.workerClassName + ") but did not provide ForegroundInfo");
                        } else {
                            WorkLogger.get().debug(ForegroundUpdateTask.TAG, "Updating notification for " + ((ForegroundUpdateTask) target).workSpec.workerClassName);
                            ForegroundUpdateTask task = (ForegroundUpdateTask) target;
                            SettableResultFuture future = task.future;
                            ForegroundUpdater updater = task.foregroundUpdater;
                            Context context = task.context;
                            UUID id = task.worker.params.id;
                            SettableResultFuture updateFuture = new SettableResultFuture();
                            // Runs the notification update on the updater's executor as a kind 1
                            // TaskRunnable, then links the outer future to updateFuture so the
                            // outer future takes its outcome.
                            updater.taskExecutor.execute(new TaskRunnable(updater, updateFuture, id, details, context, 1));
                            future.setFuture(updateFuture);
                        }
                    } catch (Throwable e) {
                        ((ForegroundUpdateTask) target).future.setException(e);
                    }
                }
            }
            // Unregisters these lifecycle callbacks from the application.
            case 10 -> {
                ((Application) payload).unregisterActivityLifecycleCallbacks((ActivityCallbacks) target);
            }
            // Reports a timeout: logs the shared timeout result with codes 24 and 9, then passes
            // it to the listener's i callback. Kinds 13 and 15 differ only in the second code and
            // the callback used.
            case 11 -> {
                BillingClientCore client = (BillingClientCore) payload;
                io.flutter.plugins.camera.MultiCallback listener = (io.flutter.plugins.camera.MultiCallback) target;
                BillingResultInfo result = BillingResults.TIMEOUT_RESULT;
                client.logError(24, 9, result);
                listener.i(result, zzco.zzl());
            }
            // Cancels the future with interruption if it is still running, then runs the optional
            // follow-up; a future that is already done or cancelled is left alone, and the
            // follow-up is skipped.
            case 12 -> {
                Future future = (Future) payload;

                if (!future.isDone() && !future.isCancelled()) {
                    Runnable onTimeout = (Runnable) target;
                    future.cancel(true);
                    zze.zzl("BillingClient", "Async task is taking too long, cancel it!");

                    if (onTimeout != null) {
                        onTimeout.run();
                    }
                }
            }
            case 13 -> {
                BillingClientCore client = (BillingClientCore) payload;
                io.flutter.plugins.camera.MultiCallback listener = (io.flutter.plugins.camera.MultiCallback) target;
                BillingResultInfo result = BillingResults.TIMEOUT_RESULT;
                client.logError(24, 11, result);
                listener.h(result, null);
            }
            // Passes the result to the broadcast manager's listener with a null second argument,
            // or logs the problem when no listener is set.
            case 14 -> {
                BillingClientCore client = (BillingClientCore) payload;
                BillingResultInfo result = (BillingResultInfo) target;
                if ((ListenerBridge) client.broadcastManager.listener != null) ((ListenerBridge) client.broadcastManager.listener).onUpdated(result, null);
                else zze.zzl("BillingClient", "No valid listener is set in BroadcastManager");
            }
            case 15 -> {
                BillingClientCore client = (BillingClientCore) payload;
                io.flutter.plugins.camera.MultiCallback listener = (io.flutter.plugins.camera.MultiCallback) target;
                BillingResultInfo result = BillingResults.TIMEOUT_RESULT;
                client.logError(24, 3, result);
                listener.e(result);
            }
            // Hands the timeout result and code 24 to reportFailure.
            case 16 -> {
                BillingClientCore client = (BillingClientCore) payload;
                io.flutter.plugins.camera.MultiCallback listener = (io.flutter.plugins.camera.MultiCallback) target;
                client.reportFailure(listener, BillingResults.TIMEOUT_RESULT, 24, null);
            }
            // The recognizer is added to the shared set before the call, so it stays there even if
            // throwIfFail throws.
            case 17 -> {
                Set recognizers = KeywordRecognizer.d;
                KeywordRecognizer recognizer = (KeywordRecognizer) payload;
                recognizers.add(recognizer);
                Contracts.throwIfFail(KeywordRecognizer.f((KeywordRecognizer) target, recognizer.a.getValue()));
            }
            // Fills resultRef through the synthesizer and writes payload[0] only after throwIfFail
            // passes, so a failing status leaves the array untouched; kinds 19 and 20 differ only
            // in the static method called.
            case 18 -> {
                IntRef resultRef = new IntRef(0L);
                com.microsoft.cognitiveservices.speech.i_2 request = (com.microsoft.cognitiveservices.speech.i_2) target;
                SpeechSynthesizer synthesizer = request.d;
                Contracts.throwIfFail(SpeechSynthesizer.a(synthesizer, synthesizer.b, request.b, resultRef));
                ((SpeechSynthesisResult[]) payload)[0] = new SpeechSynthesisResult(resultRef);
            }
            case 19 -> {
                IntRef resultRef = new IntRef(0L);
                com.microsoft.cognitiveservices.speech.i_2 request = (com.microsoft.cognitiveservices.speech.i_2) target;
                SpeechSynthesizer synthesizer = request.d;
                Contracts.throwIfFail(SpeechSynthesizer.B(synthesizer, synthesizer.b, request.b, resultRef));
                ((SpeechSynthesisResult[]) payload)[0] = new SpeechSynthesisResult(resultRef);
            }
            case 20 -> {
                IntRef resultRef = new IntRef(0L);
                com.microsoft.cognitiveservices.speech.i_2 request = (com.microsoft.cognitiveservices.speech.i_2) target;
                SpeechSynthesizer synthesizer = request.d;
                Contracts.throwIfFail(SpeechSynthesizer.G(synthesizer, synthesizer.b, request.b, resultRef));
                ((SpeechSynthesisResult[]) payload)[0] = new SpeechSynthesisResult(resultRef);
            }
            // throwIfNull rejects a missing recognizer before the call; as with synthesis,
            // payload[0] is written only after a success status.
            case 21 -> {
                IntRef resultRef = new IntRef(0L);
                RecognitionRequest request = (RecognitionRequest) target;
                Recognizer recognizer = (IntentRecognizer) request.recognizer;
                Contracts.throwIfNull(recognizer, "Invalid recognizer handle");
                Contracts.throwIfFail(IntentRecognizer.a((IntentRecognizer) request.owner, recognizer.getImpl(), (String) request.input, resultRef));
                ((IntentRecognitionResult[]) payload)[0] = new IntentRecognitionResult(resultRef.getValue());
            }
            // The participant is created first but stored in payload[0] only after the
            // conversation call succeeds.
            case 22 -> {
                ParticipantRequest request = (ParticipantRequest) target;
                Participant participant = Participant.from(request.userId);
                Conversation conversation = request.conversation;
                Contracts.throwIfFail(Conversation.u(conversation, conversation.a, participant.getImpl()));
                ((Participant[]) payload)[0] = participant;
            }
            // Forwards payload as a success reply to the delegate.
            case 23 -> {
                ((UiThreadReply) ((UiThreadReply) target).delegate).success(payload);
            }
            // Kinds 24 to 26 post to the plugin's channel only when one is set; with no channel
            // the event is dropped.
            case 24 -> {
                CallbackChannel channel = ((SdkPlugin) ((AttributionListener) target).plugin).channel;
                if (channel != null) channel.invoke(null, ((JSONObject) payload).toString(), "deviceAttributionCallbackName");
            }
            case 25 -> {
                CallbackChannel channel = ((SdkPlugin) ((ListenerBridge) target).plugin).channel;
                if (channel != null) channel.invoke(null, (String) payload, "sdidReceivedCallbackName");
            }
            case 26 -> {
                // The reply map carries null data and the error text from payload.
                HashMap response = new HashMap<>();
                response.put("data", null);
                response.put("error", (String) payload);
                CallbackChannel channel = ((SdkPlugin) ((ShortLinkListener) target).plugin).channel;
                if (channel != null) channel.invoke(null, response, "shortLinkCallbackName");
            }
            case 27 -> {
                processTask();
            }
            // Any kind not listed resumes the continuation on the dispatcher in payload with Unit.
            default -> {
                ((ResumableContinuation) target).resumeUndispatched((CoroutineDispatcherBase) payload, Unit.INSTANCE);
            }
        }
    }

    /**
     * Kind 0 describes the callback through the builder, kind 7 shows the running task or else the
     * executor state, and other kinds use Object's default text.
     */
    @Override
    public String toString() {
        return switch (kind) {
            case 0 -> {
                ToStringBuilder builder = new ToStringBuilder(WorkerRunnable.class.getSimpleName(), 2);
                ResultCallback callback = (ResultCallback) target;
                // Appends a holder to the builder's chain: linked from the last holder, made the
                // new last, and given the callback as value.
                ValueHolder holder = new ValueHolder(2, false);
                ((ValueHolder) builder.lastHolder).next = holder;
                builder.lastHolder = holder;
                holder.value = callback;
                yield builder.toString();
            }
            case 7 -> {
                Runnable running = (Runnable) payload;

                if (running != null) yield "SequentialExecutorWorker{running=" + running + "}";
                else yield "SequentialExecutorWorker{state=" + ((SequentialExecutor) target).state + "}";
            }
            default -> super.toString();
        };
    }

    /**
     * Takes target before payload, the reverse of the three-argument constructor, with kind last.
     */
    public WorkerRunnable(Object target, Object payload, boolean unused, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    /**
     * Builds a queue-draining worker of kind 7 with payload null, so toString reports the executor
     * state until a task runs.
     */
    public WorkerRunnable(SequentialExecutor executor) {
        this.kind = 7;
        this.target = executor;
    }
}
