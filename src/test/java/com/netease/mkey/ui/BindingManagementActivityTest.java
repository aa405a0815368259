/*
 * Covers the screen that lists bound accounts. It opens with action "repick", a CredentialStore of
 * two entries under extra "1" and the currently picked entry under "2". Each row's menu changes an
 * alias, unbinds or turns dynamic passwords on. Alias edits go through a DialogFragment into the
 * app database, and a tapped row comes back as the result together with the store. Server-bound
 * actions meet an address with nothing listening. The helpers keep the row, menu and dialog steps
 * in one place.
 */
package com.netease.mkey.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.netease.mkey.R;
import com.netease.mkey.activity.ScreensTestApp;
import com.netease.mkey.core.DataStructure;
import com.netease.mkey.init.AppHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = ScreensTestApp.class)
public class BindingManagementActivityTest {
    /**
     * The tests treat the two entries differently: unbinding the first goes through
     * UnbindActivity, while the second unbinds from the list and offers turning dynamic passwords
     * on.
     */
    private static final DataStructure.EncodedEntry ALICE = new DataStructure.EncodedEntry("alice@163.com", "alice", 1);
    private static final DataStructure.EncodedEntry BOB = new DataStructure.EncodedEntry("bob@163.com", "bob", 2);

    private BindingManagementActivity screen;
    private ListView list;

    @Before
    public void open() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        DataStructure.CredentialStore accounts = new DataStructure.CredentialStore();
        accounts.entries = new ArrayList<>(Arrays.asList(ALICE, BOB));
        Intent intent = new Intent().setAction("repick").putExtra("1", accounts).putExtra("2", BOB);
        screen = Robolectric.buildActivity(BindingManagementActivity.class, intent).setup().get();
        // Rows are read through this list's adapter rather than from views on screen.
        list = screen.findViewById(R.id.bound_urs_list);
        // The dialogs' buttons drop a tap that comes within a second of the last one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * Builds a new row view from the adapter each time, so it reflects the adapter's current data
     * rather than a stale child view.
     */
    private View row(int position) {
        return list.getAdapter().getView(position, null, list);
    }

    // Opens the account's menu from its row and picks the item of that title.
    private void pick(int position, String title) {
        // The row's more button opens an AlertDialog list, and items are matched by their
        // displayed title.
        row(position).findViewById(R.id.more).performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (title.equals(items.getItem(i).toString())) {
                shadowOf(menu).clickOnItem(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Fails the test with the title that no menu item carried.
        fail(title);
    }

    private DialogFragment editAlias(int position, String alias) {
        pick(position, "修改备注名");
        // The alias dialog is found by its fragment tag "confirm", once the menu click has been
        // idled.
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("confirm");
        ((EditText) dialog.getView().findViewById(R.id.urs_alias)).setText(alias);
        dialog.getView().findViewById(R.id.ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    // A missing alias reads as empty.
    private String alias(DataStructure.EncodedEntry account) {
        // Reads the alias straight from the app database by the entry's key.
        return AppHolder.getApp().getDatabase().getUrsRemark(account.key).remarkTitle;
    }

    @Test
    public void anAliasGivenInTheListIsKeptAndThePickedAccountComesBack() {
        // The account the caller had picked is marked.
        assertEquals(screen.getResources().getColor(R.color.list_fg_selected), ((TextView) row(1).findViewById(R.id.urs)).getCurrentTextColor());
        assertEquals(screen.getResources().getColor(R.color.list_fg_normal), ((TextView) row(0).findViewById(R.id.urs)).getCurrentTextColor());
        // An account without an alias hides its alias line.
        assertEquals(View.GONE, row(1).findViewById(R.id.urs_alias).getVisibility());

        editAlias(1, "工作号");
        assertEquals("工作号", alias(BOB));
        assertEquals("工作号", ((TextView) row(1).findViewById(R.id.urs_alias)).getText().toString());
        // Only the edited account changes, and the other still reads empty.
        assertEquals("", alias(ALICE));

        // A tap picks the account; the screen closes with the list and the pick a moment later.
        list.performItemClick(row(0), 0, 0);
        // The screen finishes only after looper time passes, so 300 ms are run before checking.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        // Extra "2" carries the new pick and "1" the whole store, which still holds two entries.
        assertEquals(ALICE.key, ((DataStructure.EncodedEntry) result.getSerializableExtra("2")).key);
        assertEquals(2, ((DataStructure.CredentialStore) result.getSerializableExtra("1")).entries.size());
    }

    @Test
    public void anAliasTooLongIsRefusedAndTheDialogStays() {
        // An alias of 31 characters is refused.
        DialogFragment dialog = editAlias(0, "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一");
        assertEquals("备注名过长，请重新填写", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(dialog.getDialog().isShowing());
        // The refusal saves nothing for the account.
        assertEquals("", alias(ALICE));
    }

    @Test
    public void unbindingIsAskedFirstThenTheServersErrorIsShownAndTheAccountStays() {
        pick(1, "解除绑定");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("解除绑定后帐号将在列表消失，确定吗？", shadowOf(confirm).getMessage().toString());

        // The server's address is on loopback, where nothing answers.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("无法访问服务器，请检查网络设置！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Still two rows, because the failed request removes nothing.
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void turningDynamicPasswordsOnOpensTheBindScreenOnThatAccount() {
        pick(1, "开启动态密码验证");
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(BindActivity.class.getName(), next.getComponent().getClassName());

        // BindActivity is built from the intent the list started, so it sees the same extras.
        BindActivity bind = Robolectric.buildActivity(BindActivity.class, next).setup().get();
        // The field shows the entry's name, not its key, and is locked against edits.
        assertEquals("bob", bind.mUrsView.getText().toString());
        assertFalse(bind.mUrsView.isEnabled());
        // The account's own name goes to the server, which is not there.
        bind.mPasswordView.setText("secret");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        bind.mBindButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("无法访问服务器，请检查网络设置！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void unbindingAnAccountWithDynamicPasswordsGoesThroughItsScreenToTheUnbindRequest() {
        // For this account the confirmation starts UnbindActivity instead of a server call.
        pick(0, "解除绑定");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(UnbindActivity.class.getName(), next.getComponent().getClassName());

        UnbindActivity unbind = Robolectric.buildActivity(UnbindActivity.class, next).setup().get();
        unbind.mUrsView.setText("alice");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        unbind.mBindButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A name without its domain part is refused as an incomplete account.
        assertEquals("请填写完整的通行证账号（如name@example.com）", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        unbind.mUrsView.setText(ALICE.key);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        unbind.mBindButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("无法访问服务器，请检查网络设置！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The server error leaves the unbind screen open.
        assertFalse(unbind.isFinishing());
    }
}
