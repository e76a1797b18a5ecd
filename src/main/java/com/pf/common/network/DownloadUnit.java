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

import h.a.i_2;
import h.a.o;
import h.a.p;
import h.a.v.d_2;
import h.a.v.e_2;
import h.a.v.f_2;
import h.a.z.a_2;

import io.reactivex.subjects.ReplaySubject;
import io.reactivex.subjects.b_2;

import java.io.File;
import java.util.Collection;

public abstract class DownloadUnit implements DownloadSource {

    /**
     * Substituted when progressFlow receives a null consumer.
     */
    private static final class NoOpConsumer implements d_2<DownloadProgress> {
        @Override
        public void c(DownloadProgress t) {
        }
    }

    /**
     * Carries the file along so the final result can be rebuilt from a progress item.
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
     * Keeps its ProgressInfo because the result mapping casts to ProgressItem to recover the file.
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

    private static p<DownloadResult> buildProgressFlow(
            i_2<ProgressInfo> raw, d_2<DownloadProgress> consumer, o scheduler) {

        i_2<ProgressInfo> s = raw.I(a_2.c());

        // A null scheduler skips this step.
        if (scheduler != null) {
            s = s.C(scheduler);
        }

        return s
                .A(new e_2<ProgressInfo, DownloadProgress>() {
                    @Override
                    public DownloadProgress apply(ProgressInfo input) {
                        return new ProgressItem(input);
                    }
                })
                .o(consumer)
                .q(new f_2<DownloadProgress>() {
                    @Override
                    public boolean d(DownloadProgress input) {
                        // Only exactly 1 passes. The success callback is the only publisher of 1D,
                        // so a result appears only after completion succeeds.
                        return input.getValue().doubleValue() == 1D;
                    }
                })
                .A(new e_2<DownloadProgress, DownloadResult>() {
                    @Override
                    public DownloadResult apply(DownloadProgress input) {
                        // Safe only because every item in the flow was built as a ProgressItem
                        // just above.
                        return new ResultItem(((ProgressItem)input).info);
                    }
                })
                .E();
    }

    private static i_2<ProgressInfo> createProgressSubject(final DownloadUnit unit) {
        // Use ReplaySubject to replay the progress history, so current subscriber
        // can also get those past contents.
        final b_2<ProgressInfo> subject = ReplaySubject.O(1).M();

        // Each call creates its own subject and listener, so every flow replays independently.
        unit.addListener(new ProgressListener() {
            @Override
            public void onProgress(double progress) {
                // Values of 1 or more are dropped here. Only the completion callback publishes 1.
                if (progress < 1D)
                    subject.c(new ProgressInfo(unit.getKey(), progress, unit.getTargetFile()));
            }
        });

        FutureUtils.addCallback(unit.getCompletion(), new FutureSuccessCallback<File>() {
            @Override
            public void onSuccess(File file) {
                subject.c(new ProgressInfo(unit.getKey(), 1D, unit.getTargetFile()));
                // The final value is published before the subject completes.
                subject.onComplete();
            }

            @Override
            public void onFailure(Throwable t) {
                // A failed completion reaches subscribers as an error instead of a result.
                subject.a(t);
            }
        }, CallingThread.ANY);

        // Start with current state
        unit.notifyProgress(unit.getProgress());

        return subject;
    }

    /**
     * Concurrent set because notifyProgress may iterate while other threads add listeners.
     */
    private final Collection<ProgressListener> listeners =
            Sets.newConcurrentHashSet();

    private final DownloadIdentity key;
    private final File targetFile;
    private final SettableFuture<File> completion = SettableFuture.create();

    /**
     * Neither key nor targetFile is null-checked here.
     */
    public DownloadUnit(DownloadIdentity key, File targetFile) {
        this.key = key;
        this.targetFile = targetFile;
    }

    private void addListener(ProgressListener listener) {
        ObjectHelper.checkNotNull(listener);
        listeners.add(listener);
    }

    @Override
    public p<DownloadResult> observe() {
        // No consumer and no scheduler.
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

    protected void notifyProgress(double progress) {
        for (ProgressListener listener : listeners) {
            listener.onProgress(progress);
        }
    }

    public p<DownloadResult> progressFlow(
            d_2<DownloadProgress> consumer, o scheduler) {
        // Ensures the pipeline never receives a null consumer.
        if (consumer == null) {
            consumer = new NoOpConsumer();
        }

        return buildProgressFlow(createProgressSubject(this), consumer, scheduler);
    }
}
