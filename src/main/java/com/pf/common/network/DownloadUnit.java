/*
 * Base for download sources whose progress arrives through notifyProgress and whose end arrives
 * through the completion future. Each progressFlow call, including observe, registers a fresh
 * ProgressListener that feeds a one-item replay subject. The subject turns progress below 1.0 into
 * items, and turns completion into a final 1.0 item or an error. buildProgressFlow maps items to
 * DownloadProgress events and shows each to an optional consumer. It then ends the Single with a
 * DownloadResult built from the first 1.0 item.
 */
package com.pf.common.network;

import com.google.common.collect.Sets;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.guava.FutureSuccessCallback;
import com.pf.common.guava.FutureUtils;
import com.pf.common.network.DownloadEvent.DownloadProgress;
import com.pf.common.network.DownloadEvent.DownloadResult;
import com.pf.common.network.DownloadTask.DownloadIdentity;
import com.pf.common.objects.ObjectHelper;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import io.reactivex.subjects.ReplaySubject;
import io.reactivex.subjects.Subject;

import java.io.File;
import java.util.Collection;

public abstract class DownloadUnit implements DownloadSource {

    private static final class NoOpConsumer implements Consumer<DownloadProgress> {
        @Override
        public void accept(DownloadProgress t) {
        }
    }

    /**
     * Carries key, progress and file together, so a result is built from the same snapshot as its
     * progress event.
     */
    private static final class ProgressInfo {
        private final DownloadIdentity key;
        private final double progress;
        private final File file;

        ProgressInfo(DownloadIdentity key, double progress, File file) {
            this.key = key;
            this.progress = progress;
            this.file = file;
        }
    }

    /**
     * Keeps the ProgressInfo so the later map to ResultItem can recover the file, which
     * DownloadProgress alone does not hold.
     */
    private static final class ProgressItem extends DownloadProgress {
        private final ProgressInfo info;

        ProgressItem(ProgressInfo info) {
            super(info.key, info.progress);
            this.info = info;
        }
    }

    private static final class ResultItem extends DownloadResult {
        ResultItem(ProgressInfo info) {
            super(info.key, info.file);
        }
    }

    private static Single<DownloadResult> buildProgressFlow(
            Observable<ProgressInfo> raw, Consumer<DownloadProgress> consumer, Scheduler scheduler) {

        // Subscription work runs on the io scheduler; items move to the given scheduler only when
        // one is supplied.
        Observable<ProgressInfo> s = raw.subscribeOn(Schedulers.io());

        if (scheduler != null) {
            s = s.observeOn(scheduler);
        }

        return s
                .map(new Function<ProgressInfo, DownloadProgress>() {
                    @Override
                    public DownloadProgress apply(ProgressInfo input) {
                        return new ProgressItem(input);
                    }
                })
                .doOnNext(consumer)
                .filter(new Predicate<DownloadProgress>() {
                    @Override
                    public boolean test(DownloadProgress input) {
                        // Only an exact 1.0 passes, and only the completion callback emits it.
                        // firstOrError then ends the Single with that item, while an error from
                        // the subject fails it instead.
                        return input.getValue().doubleValue() == 1D;
                    }
                })
                .map(new Function<DownloadProgress, DownloadResult>() {
                    @Override
                    public DownloadResult apply(DownloadProgress input) {
                        // The cast holds because every item reaching here was created by the
                        // ProgressItem map above.
                        return new ResultItem(((ProgressItem)input).info);
                    }
                })
                .firstOrError();
    }

    private static Observable<ProgressInfo> createProgressSubject(final DownloadUnit unit) {
        // Use ReplaySubject to replay the progress history, so current subscriber
        // can also get those past contents.
        final Subject<ProgressInfo> subject = ReplaySubject.<ProgressInfo>createWithSize(1).toSerialized();

        // Drops progress of 1.0 or more, so the final item comes only from successful completion;
        // for example, notifyProgress(1.0) before completion emits nothing.
        final ProgressListener listener = new ProgressListener() {
            @Override
            public void onProgress(double progress) {
                if (progress < 1D)
                    subject.onNext(new ProgressInfo(unit.getKey(), progress, unit.getTargetFile()));
            }
        };
        unit.addListener(listener);

        // Both outcomes unregister the listener. Success emits a 1.0 item and completes the
        // subject, while failure forwards the error so the Single fails with it.
        FutureUtils.addCallback(unit.getCompletion(), new FutureSuccessCallback<File>() {
            @Override
            public void onSuccess(File file) {
                unit.listeners.remove(listener);
                subject.onNext(new ProgressInfo(unit.getKey(), 1D, unit.getTargetFile()));
                subject.onComplete();
            }

            @Override
            public void onFailure(Throwable t) {
                unit.listeners.remove(listener);
                subject.onError(t);
            }
        }, CallingThread.ANY);

        // Start with current state
        unit.notifyProgress(unit.getProgress());

        // The subject is live from this call, not from subscription. With one-item replay, a late
        // subscriber sees only the latest item; for example, it sees just the 1.0 item and
        // completion if the completion callback has already run.
        return subject;
    }

    /**
     * A concurrent set, because progressFlow adds listeners and completion callbacks remove them
     * while notifyProgress may be iterating.
     */
    private final Collection<ProgressListener> listeners =
            Sets.newConcurrentHashSet();

    private final DownloadIdentity key;
    private final File targetFile;
    /**
     * Its outcome ends every flow built by progressFlow: success with a result, failure with the
     * error.
     */
    private final SettableFuture<File> completion = SettableFuture.create();

    public DownloadUnit(DownloadIdentity key, File targetFile) {
        this.key = key;
        this.targetFile = targetFile;
    }

    private void addListener(ProgressListener listener) {
        ObjectHelper.checkNotNull(listener);
        listeners.add(listener);
    }

    @Override
    public Single<DownloadResult> observe() {
        return progressFlow(null, null);
    }

    /**
     * The final target(cached) file.
     */
    public final File getTargetFile() {
        return targetFile;
    }

    public final SettableFuture<File> getCompletion() {
        return completion;
    }

    public final DownloadIdentity getKey() {
        return key;
    }

    /**
     * Calls every registered listener on the caller's thread, including listeners of flows that
     * have no subscriber yet.
     */
    protected void notifyProgress(double progress) {
        for (ProgressListener listener : listeners) {
            listener.onProgress(progress);
        }
    }

    public Single<DownloadResult> progressFlow(
            Consumer<DownloadProgress> consumer, Scheduler scheduler) {
        // A null consumer becomes a no-op, so doOnNext never receives null.
        if (consumer == null) {
            consumer = new NoOpConsumer();
        }

        return buildProgressFlow(createProgressSubject(this), consumer, scheduler);
    }
}
