package com.netease.mkey.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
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

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnItemClick;
import butterknife.OnItemLongClick;

import com.netease.mkey.R;
import com.netease.mkey.core.AccountGroup;
import com.netease.mkey.core.AccountInfo;
import com.netease.mkey.core.AnalyticsEvent2;
import com.netease.mkey.ui.base.BaseActivity2;
import com.netease.mkey.ui.util.Analytics;
import com.netease.mkey.ui.util.MaskStyler;
import com.netease.mkey.view.RefreshActionView;
import com.netease.mkey.widget.AliasValidator;
import com.netease.mkey.widget.ContextMenuBuilder;
import com.netease.mkey.widget.ImageTint;
import com.netease.mkey.widget.MenuItemListener;
import com.netease.mkey.widget.MessageDialog;
import com.netease.mkey.widget.TaskRunner;
import com.netease.ps.widget.CountDownTimerTask;
import com.netease.ps.widget.DialogClickListener;
import com.netease.ps.widget.ItemListAdapter;
import com.netease.ps.widget.ItemRenderer;
import com.netease.ps.widget.ThrottledClickListener;

/**
 * Lists the bound accounts and lets the user pick one, edit its alias or unbind it. Started with
 * extras "1" (the account group, may be null) and "2" (the current selection); when the action is
 * "repick", the same two keys are sent back as the result.
 */
public class BindingManagementActivity extends BaseActivity2 {
    @InjectView(R.id.no_my_info)
    protected View mMyInfoEmptyView;
    @InjectView(R.id.empty_block)
    protected View mEmptyListView;
    @InjectView(R.id.bind)
    protected View mBindButton;

    @InjectView(R.id.bound_urs_list)
    protected ListView mUrsListView;

    /**
     * Replaced on every refresh; earlier tasks are not cancelled here.
     */
    LoadUrsTask2 refreshTask;
    AccountGroup ursList;
    protected AccountInfo selectedUrs;
    /**
     * Read from the launching intent. It is compared with equals() in render and in finishBinding,
     * so the intent must carry an action or those calls throw.
     */
    String action;
    private ItemListAdapter<AccountInfo> adapter = null;
    /**
     * Set once the options menu exists. The auto-refresh countdown in onPostResume keeps going
     * only while this is true.
     */
    boolean menuCreated = false;

    /**
     * Becomes true after a tap, so the tapped row shows as selected even when the action is not
     * "repick".
     */
    protected boolean selectionChanged = false;

    /**
     * Picks the context menu from otpState: 1 gives the OTP-enabled menu and 2 the OTP-less one.
     * Any other state leaves menuId at 0.
     */
    private void showItemMenu(final AccountInfo o, View v) {
        int menuId = 0;
        if (o.otpState == 1) {
            menuId = R.menu.switch_urs_otp_enabled;
        } else if (o.otpState == 2) {
            menuId = R.menu.switch_urs_otpless;
        }
        new ContextMenuBuilder(this).setMenu(menuId).setListener(new MenuItemListener() {
            @Override
            public void onMenuItemSelected(MenuItem menuItem) {
                handleItemMenu(menuItem, o);
            }
        }).show();
    }

    /**
     * Every action except editing the alias is blocked while the key is activated in another app;
     * in that case only a message is shown. Always returns true unless the item falls through to
     * the superclass.
     */
    private boolean handleItemMenu(MenuItem item, final AccountInfo o) {
        boolean result = true;
        int itemId = item.getItemId();
        if (itemId != R.id.edit_alias && AppPrefs.isActivatedElsewhere()) {
            DialogUtil.showMessage("\u60a8\u7684\u5c06\u519b\u4ee4\u5df2\u5728\u5176\u4ed6APP\u6fc0\u6d3b\uff0c\u5982\u9700\u4f7f\u7528\u8be5\u529f\u80fd\uff0c\u8bf7\u91cd\u65b0\u6fc0\u6d3b\uff01", "\u786e\u5b9a");
        } else {
            if (itemId == R.id.unbind_otp) {
                // Unbinding an OTP account happens in a separate activity once the user confirms.
                // Cancelling does nothing.
                DialogUtil.showDialog("\u89e3\u9664\u7ed1\u5b9a\u540e\u5e10\u53f7\u5c06\u5728\u5217\u8868\u6d88\u5931\uff0c\u786e\u5b9a\u5417\uff1f", "\u786e\u5b9a", new DialogClickListener() {
                    @Override
                    protected void onDialogClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(BindingManagementActivity.this, UnbindActivity.class);
                        startActivity(intent);
                    }
                }, "\u53d6\u6d88", null, true, null);
            } else if (itemId == R.id.unbind_otpless) {
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                DialogUtil.showDialog("\u89e3\u9664\u7ed1\u5b9a\u540e\u5e10\u53f7\u5c06\u5728\u5217\u8868\u6d88\u5931\uff0c\u786e\u5b9a\u5417\uff1f", "\u786e\u5b9a", new DialogClickListener() {
                    @Override
                    protected void onDialogClick(DialogInterface dialog, int which) {
                        // An OTP-less account is unbound in place through a task that uses its
                        // urs.
                        new UnbindTask(BindingManagementActivity.this, o.urs).execute();
                    }
                }, "\u53d6\u6d88", null, true, null);

            } else if (itemId == R.id.enable_otp) {
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                Intent intent = new Intent(this, BindActivity.class);
                // Extras "1" and "3" are both false, and "2" carries the account that BindActivity
                // should act on.
                intent.putExtra("1", false);
                intent.putExtra("2", o);
                intent.putExtra("3", false);
                startActivity(intent);
            } else if (itemId == R.id.close_otp) {
                startActivity(new Intent(BindingManagementActivity.this, BindDisableOtpActivity.class));
            } else if (itemId == R.id.edit_alias) {
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                // The alias is keyed by urs in AppPrefs. Saving it redraws the list so the new
                // alias shows straight away.
                EditAliasDialogFragment.newInstance(o.urs, AppPrefs.getAlias(o.urs), new AliasEditListener() {
                    @Override
                    public void onAliasEdit(String urs, String alias) {
                        AppPrefs.setAlias(urs, alias);
                        updateViews();
                    }
                }).show(getSupportFragmentManager(), "confirm");
            } else if (itemId == R.id.query_bind_time) {
                Analytics.log(new AnalyticsEvent2("Event_UrsBindTime"));
                // Needs the stored token along with the account's urs.
                new QueryBindTimeTask(this, AppPrefs.getToken(), o.urs).execute();
            } else {
                result = super.onContextItemSelected(item);
            }
        }
        return result;
    }

    /**
     * There are three states. A null group shows the no-info view, an empty list shows the bind
     * prompt, and otherwise the list is shown. A new adapter is built on each call, so views that
     * depend on the adapter must not be held across calls.
     */
    final void updateViews() {
        if (ursList == null) {
            mMyInfoEmptyView.setVisibility(View.VISIBLE);
            mEmptyListView.setVisibility(View.GONE);
            mUrsListView.setVisibility(View.GONE);
        } else if (ursList.accounts.size() == 0) {
            mMyInfoEmptyView.setVisibility(View.GONE);
            mEmptyListView.setVisibility(View.VISIBLE);
            mUrsListView.setVisibility(View.GONE);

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

            adapter = new ItemListAdapter<AccountInfo>(this, mUrsListView, ursList.accounts, R.layout.switch_urs_item, itemBinder);
        }
    }

    /**
     * Binds one account row. Because rows can be reused, every branch sets visibility, colour and
     * mask level explicitly, so no leftover state carries over from an earlier account.
     */
    ItemRenderer<AccountInfo> itemBinder = new ItemRenderer<AccountInfo>() {

        @Override
        public void render(View itemView, final AccountInfo o) {
            TextView ursView = (TextView) itemView.findViewById(R.id.urs);
            TextView aliasView = (TextView) itemView.findViewById(R.id.urs_alias);
            ImageView selectedImage = (ImageView) itemView.findViewById(R.id.selected_urs_image);
            ImageView otpSign = (ImageView) itemView.findViewById(R.id.otp_protection_sign);
            View mask = itemView.findViewById(R.id.mask);
            View more = itemView.findViewById(R.id.more);

            // The raw urs goes into a hidden-style field so the click handlers can read it back.
            // The visible text shows the account name instead.
            TextView urs_raw = (TextView) itemView.findViewById(R.id.urs_raw);
            urs_raw.setText(o.urs);

            ursView.setText(o.name);
            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showItemMenu(o, v);
                }
            });

            String urs_alias = AppPrefs.getAlias(o.urs);
            // The null check runs first, so a missing alias and an empty alias both hide the alias
            // line.
            if (urs_alias == null || TextUtils.isEmpty(urs_alias)) {
                aliasView.setVisibility(View.GONE);
            } else {
                aliasView.setText(urs_alias);
                aliasView.setVisibility(View.VISIBLE);
            }

            // A row is highlighted only in repick mode or after a tap, and only when its urs
            // matches selectedUrs.
            boolean selected = (action.equals("repick") || selectionChanged) && selectedUrs != null && selectedUrs.urs.equals(o.urs);
            if (selected) {
                ImageTint.tint(selectedImage, getResources().getColor(R.color.accent));
                ursView.setTextColor(getResources().getColor(R.color.list_fg_selected));
                MaskStyler.setLevel(mask, 1);
            } else {
                ImageTint.tint(selectedImage, getResources().getColor(R.color.fg_dimmest_translucence));
                ursView.setTextColor(getResources().getColor(R.color.list_fg_normal));
                MaskStyler.setLevel(mask, 0);
            }
            // Must run after setLevel so the level just chosen is the one that gets applied.
            MaskStyler.apply(mask, itemView);

            if (o.otpState == 1) {
                otpSign.setImageResource(R.drawable.icon_otp_enabled);
            } else {
                otpSign.setImageResource(R.drawable.icon_otp_disabled);
            }
            itemView.setTag(o);

        }
    };

    /**
     * Dialog for editing one account's alias. Its fields are set through newInstance and not saved
     * in arguments, so they are null if the system recreates the fragment.
     */
    public static class EditAliasDialogFragment extends DialogFragment {
        private String ursName;
        private String alias;
        private AliasEditListener callback;
        @InjectView(R.id.urs_alias)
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
            View view = inflater.inflate(R.layout.edit_urs_alias_dialog, null);
            ButterKnife.inject(this, view);
            // Puts the cursor after the existing alias, for example at position 4 for an alias of
            // length 4.
            if (alias != null) {
                mUrsAliasView.setText(alias);
                mUrsAliasView.setSelection(alias.length());
            }

            int bgColor = getActivity().getResources().getColor(R.color.fg_blue);
            // Below API 11, the text colour is set directly from the fg_blue resource.
            if (Build.VERSION.SDK_INT < 11) {
                mUrsAliasView.setTextColor(bgColor);
            }
            return view;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogTheme);
            aliasDialog = new MessageDialog(getActivity());
        }

        @OnClick(R.id.cancel)
        void onCancelClick(View sender) {
            dismiss();
        }

        @OnClick(R.id.ok)
        void onOkClick(View sender) {
            String alias = mUrsAliasView.getText().toString();
            final AliasValidator aliasValidator = new AliasValidator();
            // Invalid input keeps the dialog open and shows the validator's message. Only valid
            // input reaches the callback and closes the dialog.
            if (aliasValidator.isValid(alias)) {
                if (callback != null) {
                    callback.onAliasEdit(ursName, alias);
                }
                dismiss();
            } else {
                aliasDialog.show(aliasValidator.getErrorMessage(), "\u8fd4\u56de");
            }
        }
    }

    /**
     * Read-only dialog that shows an account's bind date and how many days it has been bound. Like
     * the alias dialog, its fields are not kept across recreation.
     */
    public static class BindTimeDialogFragment extends DialogFragment {
        private String ursName;
        private String bindDate;
        private int bindDays;

        @InjectView(R.id.urs)
        TextView mUrsView;

        @InjectView(R.id.bind_date)
        TextView mBindDateView;

        @InjectView(R.id.bind_days)
        TextView mBindDaysView;

        @InjectView(R.id.ok)
        View mOkView;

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
            ButterKnife.inject(this, v);

            mUrsView.setText(ursName);
            mBindDateView.setText(bindDate);
            // The day count is followed by a unit suffix, so 30 is formatted as "30" plus that
            // suffix.
            mBindDaysView.setText(String.format("%d\u5929", bindDays));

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
     * Sends the group and the selection back under keys "1" and "2", the same keys onCreate reads,
     * then closes.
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
    protected void onUrsListLoaded(AccountGroup ursList) {
    }

    /**
     * Hook for subclasses. By default it returns the pick at once.
     */
    protected void onUrsPicked(AccountInfo ursPicked) {
        returnResult();
    }

    @Override
    protected void onRefresh(RefreshActionView sender) {
        startRefreshTask();
        super.onRefresh(sender);
    }

    /**
     * Saves the refreshing state to AppPrefs as the auto-refresh preference.
     */
    protected void setRefreshing(boolean refreshing) {
        AppPrefs.setAutoRefresh(refreshing);
    }

    // Implementation of refresh
    protected void startRefreshTask() {
        refreshTask = new LoadUrsTask2(this);
        TaskRunner.run(refreshTask);
    }

    protected boolean isBindingEnabled() {
        return AppPrefs.isBindingAllowed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be called before setContentView, because window features cannot be requested after
        // content is set.
        requestFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.switch_urs);
        ButterKnife.inject(this);

        Intent intent = getIntent();
        action = intent.getAction();
        Bundle extras = intent.getExtras();
        // getExtras() may return null, so the launching intent must include extras.
        ursList = (AccountGroup) extras.getSerializable("1");
        selectedUrs = (AccountInfo) extras.getSerializable("2");

        setActionBarTitle("\u5e10\u53f7\u7ba1\u7406");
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
        selectedUrs = ursList.findAccount(urs);

        selectionChanged = true;
        // Redraws the list so the tapped row is highlighted before the pick is delivered.
        adapter.getAdapter().notifyDataSetChanged();
        // The 280 ms delay lets the highlight be seen before onUrsPicked, which by default closes
        // the activity.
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
        // findAccount may return null if the urs is unknown, and showItemMenu would then fail on
        // otpState.
        showItemMenu(ursList.findAccount(urs), view);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finishBinding();
        } else if (itemId == R.id.menu_bind) {
            if (AppPrefs.isActivatedElsewhere()) {
                DialogUtil.showMessage("\u60a8\u7684\u5c06\u519b\u4ee4\u5df2\u5728\u5176\u4ed6APP\u6fc0\u6d3b\uff0c\u5982\u9700\u4f7f\u7528\u8be5\u529f\u80fd\uff0c\u8bf7\u91cd\u65b0\u6fc0\u6d3b\uff01", "\u786e\u5b9a");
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
        // finishBinding has already set the result and called finish, and super then calls finish
        // as well. Either result survives because it is set before the finish calls.
        super.onBackPressed();
    }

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
        // Schedules an auto-refresh when there is no data yet or binding is allowed. The countdown
        // is skipped if the menu has not been created.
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
