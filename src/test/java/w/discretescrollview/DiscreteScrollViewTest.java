/*
 * Checks that a horizontal scroll of a laid-out DiscreteScrollView reaches both hooks the view
 * exposes. The test gives it a five-item adapter of plain 100 by 100 views, records each position
 * passed to a scroll listener and to an item transformer, measures and lays the view out at 300 by
 * 100, and scrolls 50 pixels. It then asserts that each hook recorded at least one value.
 */
package w.discretescrollview;

import static org.junit.Assert.assertFalse;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renvivel.ycf.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The snapping carousel view. */
@RunWith(AppTestRunner.class)
public class DiscreteScrollViewTest {
    @Test
    public void scrollReachesListenerAndTransformer() {
        DiscreteScrollView view = new DiscreteScrollView(RuntimeEnvironment.getApplication());
        view.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View item = new View(parent.getContext());
                // Fixed 100 by 100 params mean three items span the 300-pixel width.
                item.setLayoutParams(new RecyclerView.LayoutParams(100, 100));
                return new RecyclerView.ViewHolder(item) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 5;
            }
        });
        List<Float> scrolled = new ArrayList<>();
        List<Float> transformed = new ArrayList<>();
        view.addScrollListener((position, current, next) -> scrolled.add(position));
        view.setItemTransformer((item, position) -> transformed.add(position));
        // RecyclerView has no children to scroll until it is measured and laid out, so these two
        // calls must come before scrollBy.
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 100);
        // Fifty pixels is half an item, so the scroll stays between items. The assertions only
        // require some callback, not particular position values.
        view.scrollBy(50, 0);
        assertFalse(scrolled.isEmpty());
        assertFalse(transformed.isEmpty());
    }
}
