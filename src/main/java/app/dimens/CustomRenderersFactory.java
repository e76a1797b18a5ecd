/*
 * Changes ExoPlayer's renderer building so that players use a PfMetadataRenderer and a video
 * renderer configured here instead of the defaults. Each override builds its replacement, lets the
 * superclass fill the list, and then puts the replacement at the index of the first matching
 * entry. This keeps renderer order and all other renderers as they were. If nothing matches, the
 * replacement is dropped.
 */
package app.dimens;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.video.MediaCodecVideoRenderer;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.pf.exoplayer2.metadata.PfMetadataRenderer;

import java.util.ArrayList;

public class CustomRenderersFactory extends DefaultRenderersFactory {

    public CustomRenderersFactory(final Context context) {
        super(context);
    }

    @Override
    protected void buildMetadataRenderers(Context context, MetadataOutput output, Looper outputLooper, int extensionRendererMode,
                                          ArrayList<Renderer> outMetadataRenderers) {
        // The renderer is given the same output and looper the superclass receives, so decoded
        // metadata reaches the same MetadataOutput.
        PfMetadataRenderer metadataRenderer = new PfMetadataRenderer(output, outputLooper, PfMetadataRenderer.DECODER_FACTORY);
        super.buildMetadataRenderers(context, output, outputLooper, extensionRendererMode, outMetadataRenderers);

        // replace the default metadata renderer with ours
        for (int i = 0; i < outMetadataRenderers.size(); ++i) {
            // Only the first MetadataRenderer is swapped; the break leaves any later ones as they
            // are.
            if (outMetadataRenderers.get(i) instanceof MetadataRenderer) {
                outMetadataRenderers.set(i, metadataRenderer);
                break;
            }
        }
    }

    @Override
    protected void buildVideoRenderers(Context context, int extensionRendererMode, MediaCodecSelector mediaCodecSelector,
                                       boolean enableDecoderFallback, Handler eventHandler, VideoRendererEventListener eventListener,
                                       long dimensMs, ArrayList<Renderer> outRenderers) {
        // This renderer ignores the mediaCodecSelector and enableDecoderFallback it was given and
        // uses MediaCodecSelector.DEFAULT and false. The value 50 is the number of dropped frames
        // after which the event listener is notified.
        final MediaCodecVideoRenderer dimenVideoRenderer = new MediaCodecVideoRenderer(context, MediaCodecSelector.DEFAULT, dimensMs,
                                                                  false, eventHandler, eventListener, 50);
        super.buildVideoRenderers(context, extensionRendererMode, mediaCodecSelector, enableDecoderFallback, eventHandler, eventListener, dimensMs, outRenderers);

        // replace the default video renderer with ours
        for (int i = 0; i < outRenderers.size(); ++i) {
            // instanceof also matches subclasses, so a default renderer that extends
            // MediaCodecVideoRenderer is replaced as well.
            if (!(outRenderers.get(i) instanceof MediaCodecVideoRenderer)) continue;

            outRenderers.set(i, dimenVideoRenderer);
            break;
        }
    }
}
