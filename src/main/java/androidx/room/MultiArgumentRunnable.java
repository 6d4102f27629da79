/*
 * Runnable that carries three untyped arguments and a kind number. When run, it casts the
 * arguments to the types that kind expects and forwards them to one of fifteen branches. Nothing
 * is checked at construction, so a kind paired with the wrong argument types fails with
 * ClassCastException only when run executes. Kinds outside 0 to 13, negative ones included, all
 * fall to the default branch.
 */
package androidx.room;

import android.content.Context;
import android.content.Intent;

import androidx.work.WorkRequest;
import androidx.work.impl.Processor;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.WorkerUpdater;
import androidx.work.impl.WorkerWrapper;
import androidx.work.impl.utils.futures.SettableFuture;

import com.applovin.sdk.AppLovinPostbackListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.perf.session.SessionManager;

import firebase.installation.TaskCompletionAdapter;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import jawab.soal.matematika.activity.MultiResultActivity;
import jawab.soal.matematika.view.MarkedImageView;

import http.CallAdapter.DelegatingCall;
import http.CallAdapter.DelegatingCall.CallCallbackWrapper;
import http.HttpResponse;
import http.ResponseCallback;

import collection.SqlArgumentsList;

import ads.AdDebugInfo;

import config.RemoteConfigConsumer;
import session.SessionListener;

import transport.MessageEncoder;

import proto.ProtoField;
import proto.ProtoOptions;
import proto.ProtoPayload;
import proto.ProtoRequest;
import proto.ProtoValue;

public final class MultiArgumentRunnable implements Runnable {
    /**
     * The three slots mean different things for each kind. For example, kind 9 expects a call
     * wrapper, a callback and a response, while kinds 12 and up expect an encoder, a request part
     * and send options.
     */
    public final Object first;
    public final Object second;
    public final Object third;
    public final int kind;

    public MultiArgumentRunnable(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                QueryInterceptorDatabase.i((QueryInterceptorDatabase) first, (String) second, (Object[]) third);
                return;
            case 1:
                QueryInterceptorDatabase.d((QueryInterceptorDatabase) first, (String) second, (SqlArgumentsList) (List) third);
                return;
            case 2:
                Processor.c((Processor) first, (AdDebugInfo) second, (WorkerWrapper) third);
                return;
            case 3:
                WorkerUpdater.b((SettableFuture) first, (WorkManagerImpl) second, (WorkRequest) third);
                return;
            case 4:
                ((RemoteConfigConsumer) first).accept((String) second, (com.google.firebase.remoteconfig.internal.b) third);
                return;
            case 5:
                com.applovin.impl.sdk.network.b.f((com.applovin.impl.sdk.network.b) first, (com.applovin.impl.sdk.network.d_2) second, (AppLovinPostbackListener) third);
                return;
            case 6:
                com.google.firebase.messaging.f.a((com.google.firebase.messaging.f) first, (Intent) second, (TaskCompletionSource) third);
                return;
            // Kind 7 calls the callable on the current thread. It then chains a continuation,
            // running on the given executor, that wraps the completion source in a
            // TaskCompletionAdapter of kind 2.
            case 7: {
                Callable callable = (Callable) first;
                Executor executor = (Executor) second;
                TaskCompletionSource<Object> taskCompletionSource = (TaskCompletionSource<Object>) third;
                try {
                    Task<Object> task = (Task<Object>) callable.call();
                    task.continueWith(executor, new TaskCompletionAdapter(2, taskCompletionSource));
                } catch (Exception e) {
                    taskCompletionSource.setException(e);
                }
                return;
            }
            case 8:
                MultiResultActivity.onCroppedResultReady((MultiResultActivity) first, (MarkedImageView) second, (List) third);
                return;
            // If the delegate call is canceled, the callback gets onFailure with an IOException
            // reading "Canceled", and the response in third is dropped.
            case 9: {
                CallCallbackWrapper callCallbackWrapper = (CallCallbackWrapper) first;
                DelegatingCall call = callCallbackWrapper.outer;
                if (call.delegate.isCanceled()) {
                    ((ResponseCallback) second).onFailure(call, new IOException("Canceled"));
                } else {
                    ((ResponseCallback) second).onResponse(call, (HttpResponse) third);
                }
                return;
            }
            // Kind 10 forwards the throwable in third unchanged. As in kind 9, the callback
            // receives the outer call, not the delegate.
            case 10: {
                CallCallbackWrapper callCallbackWrapper = (CallCallbackWrapper) first;
                ((ResponseCallback) second).onFailure(callCallbackWrapper.outer, (Throwable) third);
                return;
            }
            case 11:
                SessionManager.c((SessionManager) first, (Context) second, (SessionListener) third);
                return;
            // Kinds 12 and 13 and the default each build a fresh request, set exactly one part
            // from second, and send it through the encoder in first with the options in third.
            // They differ only in which setter runs and in the type second must have.
            case 12: {
                ProtoRequest.Builder request = ProtoRequest.newBuilder();
                // copyOnWrite runs before the setter, because the setter writes to
                // request.instance directly rather than going through the builder.
                request.copyOnWrite();
                ProtoRequest.setProtoField(request.instance, (ProtoField) second);
                ((MessageEncoder) first).send(request, (ProtoOptions) third);
                return;
            }
            case 13: {
                ProtoRequest.Builder request = ProtoRequest.newBuilder();
                request.copyOnWrite();
                ProtoRequest.setProtoPayload(request.instance, (ProtoPayload) second);
                ((MessageEncoder) first).send(request, (ProtoOptions) third);
                return;
            }
            // Any kind above 13 or below 0 lands here and expects second to be a ProtoValue.
            default: {
                ProtoRequest.Builder request = ProtoRequest.newBuilder();
                request.copyOnWrite();
                ProtoRequest.setProtoValue(request.instance, (ProtoValue) second);
                ((MessageEncoder) first).send(request, (ProtoOptions) third);
            }
        }
    }
}
