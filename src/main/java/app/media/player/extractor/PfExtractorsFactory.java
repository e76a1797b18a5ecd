package app.media.player.extractor;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.pf.exoplayer2.extractor.flv.FlvExtractor;

import java.util.ArrayList;
import java.util.List;

/**
 * The library's default extractors, with the app's FLV extractor (live streams with caption metadata) in place of the
 * library's FLV extractor. The flag is handed to each new FlvExtractor as its useDurationOffset option.
 */
public class PfExtractorsFactory implements ExtractorsFactory {

    private final DefaultExtractorsFactory defaults = new DefaultExtractorsFactory();
    private boolean flag;

    public synchronized PfExtractorsFactory setFlag(boolean flag) {
        this.flag = flag;
        return this;
    }

    @Override
    public synchronized Extractor[] createExtractors() {
        List<Extractor> extractors = new ArrayList<>();
        extractors.add(new FlvExtractor(flag));
        for (Extractor extractor : defaults.createExtractors()) {
            if (!(extractor instanceof com.google.android.exoplayer2.extractor.flv.FlvExtractor)) {
                extractors.add(extractor);
            }
        }
        return extractors.toArray(new Extractor[0]);
    }
}
