/*
 * Shows the entries bound on this device and lets the user pick one, edit its alias, unbind it or
 * change its OTP state. onCreate reads a CredentialStore and a selected entry from the intent
 * extras "1" and "2", and updateViews shows one of three panels, filling the list through
 * itemBinder. A tap records the pick, and after a short delay onUrsPicked sends both values back
 * under the same keys through returnResult. The row's more view and a long press open a popup
 * whose choices go to handleItemMenu, and subclasses can override onUrsListLoaded, onUrsPicked and
 * the refresh hooks.
 */
package com.netease.mkey.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnItemClick;
import butterknife.OnItemLongClick;

import com.netease.mkey.R;
import com.netease.mkey.core.AccountInfo;
import com.netease.mkey.core.AnalyticsEvent;
import com.netease.mkey.core.DataStructure;
import com.netease.mkey.ui.base.BaseActivity2;
import com.netease.mkey.ui.util.Analytics;
import com.netease.mkey.ui.util.MaskStyler;
import com.netease.mkey.view.RefreshActionView;
import com.netease.mkey.widget.ColorUtils;
import com.netease.mkey.widget.CommonUtils;
import com.netease.mkey.widget.MessageDialog;
import com.netease.mkey.widget.PopupMenuDialog;
import com.netease.mkey.widget.RemarkNameValidator;
import com.netease.ps.widget.CountDownTimerTask;
import com.netease.ps.widget.ConfirmDialogListener;
import com.netease.ps.widget.ThrottledClickListener;

import app.image2.ItemAdapter;

public class BindingManagementActivity extends BaseActivity2 {
    @BindView(R.id.no_my_info)
    protected View mMyInfoEmptyView;
    @BindView(R.id.empty_block)
    protected View mEmptyListView;
    @BindView(R.id.bind)
    protected View mBindButton;

    @BindView(R.id.bound_urs_list)
    protected ListView mUrsListView;

    /**
     * The most recent refresh task; each startRefreshTask call replaces it.
     */
    LoadUrsTask2 refreshTask;
    /**
     * The entries shown in the list. A null value means no list was passed in, which updateViews
     * shows as the no-info panel, and returnResult hands this object back to the caller.
     */
    DataStructure.CredentialStore ursList;
    /**
     * The entry the user picked. It is first read from the intent and is replaced on each tap, but
     * it is highlighted only under the rule in itemBinder.
     */
    protected DataStructure.EncodedEntry selectedUrs;
    /**
     * The launching intent's action. The value "repick" makes the initial selection visible and
     * makes leaving the screen return a result instead of cancelling.
     */
    String action;
    /**
     * Rebuilt by updateViews whenever the list panel is shown; onItemClick uses it to redraw the
     * highlight.
     */
    private ItemAdapter<DataStructure.EncodedEntry> adapter = null;
    /**
     * Set in onCreateOptionsMenu and handed as the continue condition to the countdown started in
     * onPostResume.
     */
    boolean menuCreated = false;

    /**
     * Becomes true on the first tap, so a selection is highlighted even when the action is not
     * "repick".
     */
    protected boolean selectionChanged = false;

    /**
     * Picks the context menu from the account's category: 1 gives the OTP-enabled menu and 2 the
     * OTP-less one.
     * Any other state leaves menuId at 0.
     */
    private void showItemMenu(final DataStructure.EncodedEntry o, View v) {
        int menuId = 0;
        if (o.category == 1) {
            menuId = R.menu.switch_urs_otp_enabled;
        } else if (o.category == 2) {
            menuId = R.menu.switch_urs_otpless;
        }
        // The listener passes the same entry o on to handleItemMenu, so the menu acts on the row
        // it was opened from and not on the menu info.
        new PopupMenuDialog.Builder(this).inflateMenu(menuId).setOnMenuItemSelectedListener(new PopupMenuDialog.OnMenuItemSelectedListener() {
            @Override
            public void onMenuItemSelected(MenuItem menuItem) {
                handleItemMenu(menuItem, o);
            }
        }).show();
    }

    /**
     * Carries out the popup choice for entry o and returns true, unless the id is unknown, in
     * which case the superclass context-menu handler decides. While the store needs reactivation,
     * every item except alias editing only shows a message.
     */
    private boolean handleItemMenu(MenuItem item, final DataStructure.EncodedEntry o) {
        boolean result = true;
        int itemId = item.getItemId();
        if (itemId != R.id.edit_alias && dataStore.needsReactivation()) {
            dialogHelper.showMessage("\u60a8\u7684\u5c06\u519b\u4ee4\u5df2\u5728\u5176\u4ed6APP\u6fc0\u6d3b\uff0c\u5982\u9700\u4f7f\u7528\u8be5\u529f\u80fd\uff0c\u8bf7\u91cd\u65b0\u6fc0\u6d3b\uff01", "\u786e\u5b9a");
        } else {
            // Unbinding an OTP-enabled entry asks for confirmation and then opens UnbindActivity
            // without extras, while the OTP-less case below runs UnbindTask on o.key directly.
            if (itemId == R.id.unbind_otp) {
                dialogHelper.showDialog("\u89e3\u9664\u7ed1\u5b9a\u540e\u5e10\u53f7\u5c06\u5728\u5217\u8868\u6d88\u5931\uff0c\u786e\u5b9a\u5417\uff1f", "\u786e\u5b9a", new ConfirmDialogListener() {
                    @Override
                    protected void onConfirm(DialogInterface dialog, int which) {
                        Intent intent = new Intent(BindingManagementActivity.this, UnbindActivity.class);
                        startActivity(intent);
                    }
                }, "\u53d6\u6d88", null, true, null);
            } else if (itemId == R.id.unbind_otpless) {
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                dialogHelper.showDialog("\u89e3\u9664\u7ed1\u5b9a\u540e\u5e10\u53f7\u5c06\u5728\u5217\u8868\u6d88\u5931\uff0c\u786e\u5b9a\u5417\uff1f", "\u786e\u5b9a", new ConfirmDialogListener() {
                    @Override
                    protected void onConfirm(DialogInterface dialog, int which) {
                        new UnbindTask(BindingManagementActivity.this, o.key).execute();
                    }
                }, "\u53d6\u6d88", null, true, null);

            } else if (itemId == R.id.enable_otp) {
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                Intent intent = new Intent(this, BindActivity.class);
                // Extras "1" and "3" are both false, and "2" carries the account that BindActivity
                // should act on, in the form it reads.
                intent.putExtra("1", false);
                intent.putExtra("2", new AccountInfo(o));
                intent.putExtra("3", false);
                startActivity(intent);
            } else if (itemId == R.id.close_otp) {
                // Turning OTP off opens BindDisableOtpActivity at once, with no confirmation and
                // no extras.
                startActivity(new Intent(BindingManagementActivity.this, BindDisableOtpActivity.class));
            } else if (itemId == R.id.edit_alias) {
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                // The alias is keyed by urs in the store. Saving it redraws the list so the new
                // alias shows straight away.
                EditAliasDialogFragment.newInstance(o.key, dataStore.getUrsRemark(o.key).remarkTitle, new AliasEditListener() {
                    @Override
                    public void onAliasEdit(String urs, String alias) {
                        dataStore.saveUrsAlias(urs, alias);
                        updateViews();
                    }
                }).show(getSupportFragmentManager(), "confirm");
            } else if (itemId == R.id.query_bind_time) {
                // The analytics event is recorded before the query starts, and the task gets the
                // session token and the entry's key.
                Analytics.track(new AnalyticsEvent("Event_UrsBindTime", null));
                new QueryBindTimeTask(this, dataStore.getSessionToken(), o.key).execute();
            } else {
                result = super.onContextItemSelected(item);
            }
        }
        return result;
    }

    /**
     * Chooses one of three panels: a null list shows the no-info view, an empty list shows the
     * empty block with its bind button, and a non-empty list shows the list. Every branch sets all
     * three views, so exactly one is visible afterwards. Runs from onCreate and again after an
     * alias is saved.
     */
    final void updateViews() {
        if (ursList == null) {
            mMyInfoEmptyView.setVisibility(View.VISIBLE);
            mEmptyListView.setVisibility(View.GONE);
            mUrsListView.setVisibility(View.GONE);
        } else if (ursList.entries.size() == 0) {
            mMyInfoEmptyView.setVisibility(View.GONE);
            mEmptyListView.setVisibility(View.VISIBLE);
            mUrsListView.setVisibility(View.GONE);

            // The bind button's listener is set only in this branch, and quick repeated taps are
            // throttled before BindActivity starts.
            mBindButton.setOnClickListener(new ThrottledClickListener() {
                @Override
                protected void onThrottledClick(View v) {
                    Intent intent = new Intent(BindingManagementActivity.this, BindActivity.class);
                    startActivity(intent);
                }
            });
        } else {
            mMyInfoEmptyView.setVisibility(View.GONE);
            mEmptyListView.setVisibility(View.GONE);
            mUrsListView.setVisibility(View.VISIBLE);

            // A new adapter is built over ursList.entries on each call, and itemBinder fills every
            // row from the switch_urs_item layout.
            adapter = new ItemAdapter<DataStructure.EncodedEntry>(this, ursList.entries, R.layout.switch_urs_item, itemBinder);
            mUrsListView.setAdapter(adapter);
        }
    }

    /**
     * Fills one list row from an entry: the shown text, a hidden raw key, the alias, the selection
     * style and the OTP icon.
     */
    ItemAdapter.SimpleViewBinder<DataStructure.EncodedEntry> itemBinder = new ItemAdapter.SimpleViewBinder<DataStructure.EncodedEntry>() {

        @Override
        public void bindItem(View itemView, final DataStructure.EncodedEntry o) {
            TextView ursView = (TextView) itemView.findViewById(R.id.urs);
            TextView aliasView = (TextView) itemView.findViewById(R.id.urs_alias);
            ImageView selectedImage = (ImageView) itemView.findViewById(R.id.selected_urs_image);
            ImageView otpSign = (ImageView) itemView.findViewById(R.id.otp_protection_sign);
            View mask = itemView.findViewById(R.id.mask);
            View more = itemView.findViewById(R.id.more);

            // The raw key goes into urs_raw, while ursView shows o.value. onItemClick and
            // onItemLongClick read this text back to find the entry, so both handlers depend on it
            // holding the key.
            TextView urs_raw = (TextView) itemView.findViewById(R.id.urs_raw);
            urs_raw.setText(o.key);

            ursView.setText(o.value);
            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showItemMenu(o, v);
                }
            });

            // An alias that is null or empty hides the alias view (GONE), so rows without an alias
            // take no space for it.
            String urs_alias = dataStore.getUrsRemark(o.key).remarkTitle;
            if (urs_alias == null || TextUtils.isEmpty(urs_alias)) {
                aliasView.setVisibility(View.GONE);
            } else {
                aliasView.setText(urs_alias);
                aliasView.setVisibility(View.VISIBLE);
            }

            // A row is highlighted only when its key equals the selected entry's key and either
            // the screen was opened with "repick" or the user has tapped. For example, with
            // another action and a selected entry passed in, no row is highlighted until the first
            // tap sets selectionChanged.
            boolean selected = (action.equals("repick") || selectionChanged) && selectedUrs != null && selectedUrs.key.equals(o.key);
            if (selected) {
                ColorUtils.setImageTint(selectedImage, getResources().getColor(R.color.accent));
                ursView.setTextColor(getResources().getColor(R.color.list_fg_selected));
                MaskStyler.setLevel(mask, 1);
            } else {
                ColorUtils.setImageTint(selectedImage, getResources().getColor(R.color.fg_dimmest_translucence));
                ursView.setTextColor(getResources().getColor(R.color.list_fg_normal));
                MaskStyler.setLevel(mask, 0);
            }
            MaskStyler.apply(mask, itemView);

            // Only category 1 gets the enabled icon; category 2 and any other value show the
            // disabled one.
            if (o.category == 1) {
                otpSign.setImageResource(R.drawable.icon_otp_enabled);
            } else {
                otpSign.setImageResource(R.drawable.icon_otp_disabled);
            }
            itemView.setTag(o);

        }
    };

    /**
     * Dialog that edits one entry's alias. newInstance stores the key, the current alias and the
     * callback, onCreateView prefills the field, and onOkClick validates the text before passing
     * it back.
     */
    public static class EditAliasDialogFragment extends DialogFragment {
        private String ursName;
        private String alias;
        private AliasEditListener callback;
        @BindView(R.id.urs_alias)
        protected EditText mUrsAliasView;

        private MessageDialog aliasDialog;

        public static EditAliasDialogFragment newInstance(String ursName, String alias, AliasEditListener callback) {
            EditAliasDialogFragment fragment = new EditAliasDialogFragment();
            fragment.ursName = ursName;
            fragment.callback = callback;
            fragment.alias = alias;
            return fragment;
        }

        @SuppressLint("InflateParams")
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Inflated without a parent and then bound by the injector, which also wires the OK
            // and cancel clicks.
            View view = inflater.inflate(R.layout.edit_urs_alias_dialog, null);
            BindingManagementActivity$EditAliasDialogFragment$$ViewInjector.inject(this, view);
            // A known alias is prefilled, with the cursor placed after its last character; for
            // "abc" the selection index is 3.
            if (alias != null) {
                mUrsAliasView.setText(alias);
                mUrsAliasView.setSelection(alias.length());
            }

            int bgColor = getActivity().getResources().getColor(R.color.fg_blue);
            // Below API level 11 the text is colored fg_blue; newer levels keep the theme's color.
            if (Build.VERSION.SDK_INT < 11) {
                mUrsAliasView.setTextColor(bgColor);
            }
            return view;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogTheme);
            // Created here because onCreate runs before any click, so onOkClick always has a
            // dialog to show validation errors in.
            aliasDialog = new MessageDialog(getActivity());
        }

        @OnClick(R.id.cancel)
        void onCancelClick(View sender) {
            dismiss();
        }

        @OnClick(R.id.ok)
        void onOkClick(View sender) {
            // Valid text goes to the callback together with the entry key, and the dialog closes.
            // Invalid text keeps the dialog open and shows the validator's own error message. With
            // a null callback the dialog still closes on valid text.
            String alias = mUrsAliasView.getText().toString();
            final RemarkNameValidator aliasValidator = new RemarkNameValidator();
            if (aliasValidator.validate(alias)) {
                if (callback != null) {
                    callback.onAliasEdit(ursName, alias);
                }
                dismiss();
            } else {
                aliasDialog.showMessage(aliasValidator.getErrorMessage(), "\u8fd4\u56de");
            }
        }
    }

    /**
     * Read-only dialog that shows an entry's key, its bind date and the number of days it has been
     * bound; the OK view closes it.
     */
    public static class BindTimeDialogFragment extends DialogFragment {
        private String ursName;
        private String bindDate;
        private int bindDays;

        @BindView(R.id.urs)
        TextView mUrsView;

        @BindView(R.id.bind_date)
        TextView mBindDateView;

        @BindView(R.id.bind_days)
        TextView mBindDaysView;

        @BindView(R.id.ok)
        View mOkView;

        /**
         * The values are kept in fields and written into the views when onCreateView runs.
         */
        public static BindTimeDialogFragment newInstance(String ursName, String bindDate, int bindDays) {
            BindTimeDialogFragment f = new BindTimeDialogFragment();
            f.ursName = ursName;
            f.bindDate = bindDate;
            f.bindDays = bindDays;
            return f;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.bind_time_dialog, null);
            BindingManagementActivity$BindTimeDialogFragment$$ViewInjector.inject(this, v);

            mUrsView.setText(ursName);
            mBindDateView.setText(bindDate);
            // The day count is formatted as a decimal number followed by a fixed suffix, so 30
            // gives "30" plus that suffix.
            mBindDaysView.setText(String.format("%d\u5929", bindDays));

            // This listener is set by hand here, because the injector only stores the OK view.
            mOkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            return v;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogTheme);
        }
    }

    /**
     * Returns the current list and selection under keys "1" and "2", the same keys onCreate reads,
     * with RESULT_OK, and then finishes. If the user never tapped, selectedUrs is still the entry
     * that was passed in.
     */
    private void returnResult(){
        Intent result = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("1", ursList);
        bundle.putSerializable("2", selectedUrs);
        result.putExtras(bundle);
        setResult(RESULT_OK, result);
        finish();
    }

    // Interface for subclass
    protected void onUrsListLoaded(DataStructure.CredentialStore ursList) {
    }

    /**
     * Default reaction to a pick is to end the screen with the result; a subclass can override
     * this to stay open.
     */
    protected void onUrsPicked(DataStructure.EncodedEntry ursPicked) {
        returnResult();
    }

    /**
     * Starts the refresh before handing the event to the superclass.
     */
    @Override
    protected void onRefreshAction(RefreshActionView sender) {
        startRefreshTask();
        super.onRefreshAction(sender);
    }

    /**
     * Saves the refreshing state in the store as the auto-refresh preference.
     */
    protected void setRefreshing(boolean refreshing) {
        dataStore.setNeedRefreshUserInfo(refreshing);
    }

    // Implementation of refresh
    protected void startRefreshTask() {
        // Each call creates a new LoadUrsTask2, runs it through CommonUtils.executeAsync and
        // replaces the reference held in refreshTask.
        refreshTask = new LoadUrsTask2(this);
        CommonUtils.executeAsync(refreshTask);
    }

    /**
     * Reports whether the store wants the account list refreshed; onPostResume uses this to decide
     * whether to schedule a refresh.
     */
    protected boolean isBindingEnabled() {
        return dataStore.needsAccountRefresh();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView, so this call must stay ahead
        // of it.
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.switch_urs);
        // The injector looks the views up under the decor view, so it can only run once the layout
        // has been set.
        BindingManagementActivity$$ViewInjector.inject(this, getWindow().getDecorView());

        Intent intent = getIntent();
        action = intent.getAction();
        // The intent must carry extras, because they are read without a null check. The two values
        // themselves may be null, and a null list sends updateViews to the no-info panel.
        Bundle extras = intent.getExtras();
        ursList = (DataStructure.CredentialStore) extras.getSerializable("1");
        selectedUrs = (DataStructure.EncodedEntry) extras.getSerializable("2");

        setTitleText("\u5e10\u53f7\u7ba1\u7406");
        setBackEnabled(false);

        updateViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menuCreated = true;
        getMenuInflater().inflate(R.menu.switch_urs, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @OnItemClick(R.id.bound_urs_list)
    protected void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String urs = ((TextView) view.findViewById(R.id.urs_raw)).getText().toString();
        selectedUrs = ursList.findEntry(urs);

        selectionChanged = true;
        adapter.notifyDataSetChanged();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onUrsPicked(selectedUrs);
            }
        }, 280);
    }

    @OnItemLongClick(R.id.bound_urs_list)
    protected boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        String urs = ((TextView) view.findViewById(R.id.urs_raw)).getText().toString();
        // findEntry may return null if the urs is unknown, and showItemMenu would then fail on
        // category.
        showItemMenu(ursList.findEntry(urs), view);
        // Returning true consumes the long press, so it does not also count as a tap.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finishBinding();
        } else if (itemId == R.id.menu_bind) {
            if (dataStore.needsReactivation()) {
                dialogHelper.showMessage("\u60a8\u7684\u5c06\u519b\u4ee4\u5df2\u5728\u5176\u4ed6APP\u6fc0\u6d3b\uff0c\u5982\u9700\u4f7f\u7528\u8be5\u529f\u80fd\uff0c\u8bf7\u91cd\u65b0\u6fc0\u6d3b\uff01", "\u786e\u5b9a");
            } else {
                Intent intent = new Intent(this, BindActivity.class);
                startActivity(intent);
            }
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        finishBinding();
        super.onBackPressed();
    }

    /**
     * With "repick", leaving returns the current list and selection with RESULT_OK; with any other
     * action it reports RESULT_CANCELED. Both paths finish the activity.
     */
    protected void finishBinding() {
        if (action.equals("repick")) {
            returnResult();
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // A refresh is scheduled when no list was passed in or when isBindingEnabled reports that
        // the store wants an account refresh. The CountDownTimerTask takes menuCreated as its
        // shouldContinue condition and starts the refresh task from onFinish.
        if (ursList == null || isBindingEnabled()) {
            new CountDownTimerTask(10, 10000) {
                @Override
                public boolean shouldContinue() {
                    return menuCreated;
                }

                @Override
                public void onFinish() {
                    startRefreshTask();
                }
            };
        }
    }
}
