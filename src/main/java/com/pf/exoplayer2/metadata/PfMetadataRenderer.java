/*
 * Plugs this app's own metadata samples into ExoPlayer playback. Every Renderer call goes to a
 * wrapped library MetadataRenderer, which reads samples from the stream, gets a decoder per format
 * from its factory and posts the decoded Metadata to the output on the output looper. When that
 * factory is DECODER_FACTORY, "application/perfect" samples reach YCLMetaDecoder, which rebuilds
 * one YCLMetaEntry from the parcel bytes of each sample.
 */
package com.pf.exoplayer2.metadata;

import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.RendererConfiguration;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataDecoder;
import com.google.android.exoplayer2.metadata.MetadataDecoderFactory;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.metadata.SimpleMetadataDecoder;
import com.google.android.exoplayer2.metadata.MetadataInputBuffer;
import com.google.android.exoplayer2.source.SampleStream;
import com.google.android.exoplayer2.util.MediaClock;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The metadata renderer of the live player. Besides the formats of the library's default decoders, it decodes the
 * "application/perfect" samples that the FLV metadata reader writes (a marshalled {@link YCLMetaEntry}).
 * The library's MetadataRenderer is final, so this one forwards to an instance of it built with {@link #DECODER_FACTORY}.
 */
public class PfMetadataRenderer implements com.google.android.exoplayer2.Renderer {

    public static final String MIME_TYPE = "application/perfect";

    /** Decodes "application/perfect" samples; every other metadata format goes to the library's default decoders. */
    public static final MetadataDecoderFactory DECODER_FACTORY = new MetadataDecoderFactory() {
        @Override
        public boolean supportsFormat(Format format) {
            // A format passes if either this app's MIME type or a default decoder covers it, so
            // the two sets of formats are merged.
            return MIME_TYPE.equals(format.sampleMimeType) || MetadataDecoderFactory.DEFAULT.supportsFormat(format);
        }

        @Override
        public MetadataDecoder createDecoder(Format format) {
            // This must agree with supportsFormat: a format that passed only the default check
            // gets its decoder from the default factory.
            return MIME_TYPE.equals(format.sampleMimeType) ? new YCLMetaDecoder() : MetadataDecoderFactory.DEFAULT.createDecoder(format);
        }
    };

    /**
     * This class keeps no other state, so every question about the stream, position or state is
     * answered by this instance.
     */
    private final MetadataRenderer renderer;

    /**
     * YCL samples are decoded only when the factory given here returns YCLMetaDecoder for them, as
     * DECODER_FACTORY does.
     */
    public PfMetadataRenderer(MetadataOutput output, Looper outputLooper, MetadataDecoderFactory decoderFactory) {
        renderer = new MetadataRenderer(output, outputLooper, decoderFactory);
    }

    /** The closed-caption timing entry carried in FLV script data ("ycl_ccts"): its delay in seconds, as text. */
    public static final class YCLMetaEntry implements Metadata.Entry {

        /**
         * The delay is kept as the text it was sent as, not parsed to a number. It may be null,
         * since Parcel.writeString and readString both carry null.
         */
        public final String delay;

        public YCLMetaEntry(String delay) {
            this.delay = delay;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The parcel layout is this one string. CREATOR reads it back in the same order, so
            // adding a field means changing both.
            dest.writeString(delay);
        }

        public static final Parcelable.Creator<YCLMetaEntry> CREATOR = new Parcelable.Creator<YCLMetaEntry>() {
            @Override
            public YCLMetaEntry createFromParcel(Parcel in) {
                return new YCLMetaEntry(in.readString());
            }

            @Override
            public YCLMetaEntry[] newArray(int size) {
                return new YCLMetaEntry[size];
            }
        };

        @Override
        public String toString() {
            return "YCL: delay=" + delay;
        }
    }

    private static final class YCLMetaDecoder extends SimpleMetadataDecoder {
        @Override
        protected Metadata decode(MetadataInputBuffer inputBuffer, ByteBuffer buffer) {
            // The bytes are copied out because Parcel.unmarshall takes a byte array, not a
            // ByteBuffer.
            byte[] data = new byte[buffer.remaining()];
            buffer.get(data);
            Parcel parcel = Parcel.obtain();
            try {
                parcel.unmarshall(data, 0, data.length);
                // unmarshall leaves the read position at the end of the data. Without resetting
                // it, readString would find nothing left to read.
                parcel.setDataPosition(0);
                return new Metadata(YCLMetaEntry.CREATOR.createFromParcel(parcel));
            } finally {
                // Recycling in finally returns the parcel to Android's pool even when reading the
                // entry throws.
                parcel.recycle();
            }
        }
    }

    // Renderer, forwarded to the library renderer.
    @Override public String getName() { return "PfMetadataRenderer"; }
    /**
     * Apart from getName, each method passes straight through, so the track type, capabilities,
     * clock and state are the library renderer's own.
     */
    @Override public int getTrackType() { return renderer.getTrackType(); }
    @Override public RendererCapabilities getCapabilities() { return renderer.getCapabilities(); }
    @Override public void setIndex(int index) { renderer.setIndex(index); }
    @Override public MediaClock getMediaClock() { return renderer.getMediaClock(); }
    @Override public int getState() { return renderer.getState(); }
    @Override public void enable(RendererConfiguration configuration, Format[] formats, SampleStream stream, long positionUs,
            boolean joining, boolean mayRenderStartOfStream, long startPositionUs, long offsetUs) throws ExoPlaybackException {
        renderer.enable(configuration, formats, stream, positionUs, joining, mayRenderStartOfStream, startPositionUs, offsetUs);
    }
    @Override public void start() throws ExoPlaybackException { renderer.start(); }
    @Override public void replaceStream(Format[] formats, SampleStream stream, long startPositionUs, long offsetUs) throws ExoPlaybackException {
        renderer.replaceStream(formats, stream, startPositionUs, offsetUs);
    }
    @Override public SampleStream getStream() { return renderer.getStream(); }
    @Override public boolean hasReadStreamToEnd() { return renderer.hasReadStreamToEnd(); }
    @Override public long getReadingPositionUs() { return renderer.getReadingPositionUs(); }
    @Override public void setCurrentStreamFinal() { renderer.setCurrentStreamFinal(); }
    @Override public boolean isCurrentStreamFinal() { return renderer.isCurrentStreamFinal(); }
    @Override public void maybeThrowStreamError() throws IOException { renderer.maybeThrowStreamError(); }
    @Override public void resetPosition(long positionUs) throws ExoPlaybackException { renderer.resetPosition(positionUs); }
    @Override public void setPlaybackSpeed(float currentPlaybackSpeed, float targetPlaybackSpeed) throws ExoPlaybackException {
        renderer.setPlaybackSpeed(currentPlaybackSpeed, targetPlaybackSpeed);
    }
    @Override public void render(long positionUs, long elapsedRealtimeUs) throws ExoPlaybackException { renderer.render(positionUs, elapsedRealtimeUs); }
    @Override public boolean isReady() { return renderer.isReady(); }
    @Override public boolean isEnded() { return renderer.isEnded(); }
    @Override public void stop() { renderer.stop(); }
    /**
     * This wrapper holds no resources of its own, so disabling or resetting the wrapped renderer
     * is all the teardown needed.
     */
    @Override public void disable() { renderer.disable(); }
    @Override public void reset() { renderer.reset(); }
    @Override public void handleMessage(int messageType, Object payload) throws ExoPlaybackException { renderer.handleMessage(messageType, payload); }
}
