/*
 * Builds each custom widget in a bare FragmentActivity and checks what it shows and how it reacts
 * to taps. The widgets are the bottom tab bar, the two-button and one-button CommonDialog, the
 * main-thread toast, and DialogManager's loading dialog. The toast and the loading dialog are
 * posted to the main looper, so nothing appears until it is idled. CommonDialog is shown through
 * the framework getFragmentManager, and its pending transactions are run at once so that it has a
 * view to inspect.
 */
package com.netease.mkey.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mkey.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    @Test
    public void bottomTabsSelectAndReportTheTappedTab() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        // Even built in code with no attributes, the layout fills in its five tabs with their
        // texts and icons.
        BottomTabLayout tabs = new BottomTabLayout(activity, null);
        final List<Integer> picked = new ArrayList<>();
        tabs.setOnTabSelectedListener(picked::add);

        assertEquals(5, tabs.getChildCount());
        assertEquals("点卡充值", ((TextView) tabs.getChildAt(1).findViewById(R.id.text)).getText().toString());
        // Tab 0 starts out selected without any tap.
        assertEquals(View.VISIBLE, tabs.getChildAt(0).findViewById(R.id.icon_selected).getVisibility());

        // A click on a tab's view selects it, reports its index to the listener and moves the
        // selected icon to it.
        tabs.getChildAt(3).performClick();
        assertEquals(3, tabs.getCurrentTab());
        assertEquals(Integer.valueOf(3), picked.get(0));
        assertEquals(View.VISIBLE, tabs.getChildAt(3).findViewById(R.id.icon_selected).getVisibility());
        assertEquals(View.GONE, tabs.getChildAt(0).findViewById(R.id.icon_selected).getVisibility());

        tabs.showNewMsgDot(4);
        assertEquals(View.VISIBLE, tabs.getChildAt(4).findViewById(R.id.icon_new_msg).getVisibility());
    }

    @Test
    public void commonDialogShowsItsTextsAndDismissesBeforeTheListener() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        CommonDialog dialog = CommonDialog.newInstance("提示", "确定要解绑吗？", "取消", "确定");
        final List<String> actions = new ArrayList<>();
        dialog.setListener(new CommonDialog.ActionListener() {
            @Override
            public void onLeftAction() {
                actions.add("left");
            }

            @Override
            public void onRightAction() {
                // Records whether the dialog is still attached when the listener runs.
                actions.add("right:" + dialog.isAdded());
            }
        });
        dialog.show(activity.getFragmentManager(), "common");
        // Without this, the show transaction stays queued and getView would still be null.
        activity.getFragmentManager().executePendingTransactions();

        View root = dialog.getView();
        assertEquals("提示", ((TextView) root.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("确定要解绑吗？", ((TextView) root.findViewById(R.id.tv_content)).getText().toString());
        // With a left button the divider shows; the one-button case below hides it.
        assertEquals(View.VISIBLE, root.findViewById(R.id.divider).getVisibility());

        root.findViewById(R.id.layout_right).performClick();
        // False shows the dialog was dismissed before the right-hand listener ran.
        assertEquals("right:false", actions.get(0));
    }

    @Test
    public void singleButtonDialogHidesTitleLeftButtonAndDivider() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        CommonDialog dialog = CommonDialog.newInstanceSingleButton("已复制", "知道了");
        dialog.show(activity.getFragmentManager(), "single");
        activity.getFragmentManager().executePendingTransactions();

        View root = dialog.getView();
        assertEquals(View.GONE, root.findViewById(R.id.tv_title).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.layout_left).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.divider).getVisibility());
        assertEquals("知道了", ((TextView) root.findViewById(R.id.tv_right)).getText().toString());
    }

    @Test
    public void mainThreadToastShowsTheAppToastLayout() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        MainThreadToast.show(activity, "礼包码已成功复制到剪贴板");
        // The toast is posted rather than shown, so right after show there is none yet.
        assertNull(ShadowToast.getLatestToast());
        ShadowLooper.idleMainLooper();
        TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.tvToastContent);
        assertEquals("礼包码已成功复制到剪贴板", text.getText().toString());
    }

    @Test
    public void loadingDialogKeepsMessagesSetBeforeItIsShown() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        DialogManager.showLoadingDialog(activity, "请等待...", true, false, null);
        ShadowLooper.idleMainLooper();
        android.app.Dialog shown = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(shown instanceof LoadingDialog);
        assertEquals("请等待...", ((TextView) shown.findViewById(R.id.tv_message)).getText().toString());
        // The status area stays hidden while only a message is shown.
        assertEquals(View.GONE, shown.findViewById(R.id.rl_status).getVisibility());
    }
}
