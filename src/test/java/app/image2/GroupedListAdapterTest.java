/*
 * Checks that an expandable list adapter picks each row's layout from the row's current state, not
 * from a view it made earlier. Each test builds one group through oneGroupOf and lays the list out
 * through row(). It tells the layouts apart by whether a row holds a text2 view, which only the
 * two-line layout has.
 */
package app.image2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GroupedListAdapterTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final ExpandableListView list = new ExpandableListView(activity);

    // One-line rows for expanded groups and ordinary children, two-line rows for collapsed groups
    // and a group's last child.
    private GroupedListAdapter oneGroupOf(GroupedListAdapter adapter, int children) {
        // Arrays.asList on a single int gives a one-element list, so group 0 has exactly that many
        // children.
        return adapter.configure(1, new ArrayList<>(Arrays.asList(children)),
                android.R.layout.simple_list_item_1, android.R.layout.simple_list_item_2,
                android.R.layout.simple_list_item_1, android.R.layout.simple_list_item_2,
                (view, group) -> ((TextView) view.findViewById(android.R.id.text1)).setText("group " + group),
                (view, group, child) -> ((TextView) view.findViewById(android.R.id.text1)).setText("child " + child));
    }

    private View row(int position) {
        // Rows exist only after a measure and layout pass. The 1080 by 1920 size leaves room for
        // every row here, so getChildAt(position) is the position-th row from the top, with the
        // group header at 0.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(position);
    }

    @Test
    public void aGroupShowsItsExpandedLayoutOnceExpandedAndItsCollapsedOneAgainOnceCollapsed() {
        list.setAdapter(oneGroupOf(new GroupedListAdapter(activity), 1));
        activity.setContentView(list);
        assertNotNull(row(0).findViewById(android.R.id.text2));

        list.expandGroup(0);
        assertNull(row(0).findViewById(android.R.id.text2));

        list.collapseGroup(0);
        assertNotNull(row(0).findViewById(android.R.id.text2));
    }

    @Test
    public void aChildThatIsNoLongerLastTakesTheOrdinaryLayoutAndTheNewLastChildTheOther() {
        GroupedListAdapter adapter = oneGroupOf(new GroupedListAdapter(activity), 2);
        list.setAdapter(adapter);
        activity.setContentView(list);
        list.expandGroup(0);
        assertNotNull(row(2).findViewById(android.R.id.text2));

        // This reconfigures the same adapter to three children and notifies the list. Row 2, the
        // old last child, must be rebound to the one-line layout while still showing child 1, and
        // the new row 3 takes the two-line one.
        oneGroupOf(adapter, 3).notifyDataSetChanged();

        assertNull(row(1).findViewById(android.R.id.text2));
        assertNull(row(2).findViewById(android.R.id.text2));
        assertEquals("child 1", ((TextView) row(2).findViewById(android.R.id.text1)).getText().toString());
        assertNotNull(row(3).findViewById(android.R.id.text2));
    }
}
