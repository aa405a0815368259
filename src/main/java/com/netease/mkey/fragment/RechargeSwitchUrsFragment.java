/*
 * Shows a dialog listing the accounts in ursList, each with a selection marker and a balance or
 * status line, and reports the chosen account to a UrsSelectListener. When the view is created,
 * the list adapter is built over ursList and queryBalances starts a background pass. Its results
 * land in queryStatuses on the main thread, and each update refreshes the list so itemBinder
 * redraws the subtitles from that map. Picking a row updates selectedUrs, notifies the listener
 * and closes the dialog shortly after. The other-account button hands off to
 * RechargeAddUrsFragment and forwards its result to the same listener.
 */
package com.netease.mkey.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.image2.ItemAdapter;
import app.image2.LoadMoreHelper;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.netease.mkey.R;
import com.netease.mkey.init.AppHolder;
import com.netease.mkey.core.DataStructure.BalanceQueryResult;
import com.netease.mkey.core.DataStructure.CipherPayload;
import com.netease.mkey.core.DataStructure.EncodedEntry;
import com.netease.mkey.core.DataStructure.ResultBuilder;
import com.netease.mkey.core.EkeyDb;
import com.netease.mkey.core.ServerApi;


import java.util.ArrayList;
import java.util.HashMap;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class RechargeSwitchUrsFragment extends DialogFragment {


    /**
     * Maps an entry key to the subtitle text shown under that row. It is written only in the
     * main-thread consumer of queryBalances and read by itemBinder; a key with no value hides the
     * subtitle.
     */
    private HashMap<String, String> queryStatuses = new HashMap<>();
    /**
     * One update from the balance query: the entry key it belongs to and the text to show for that
     * row.
     */
    private static class QueryStatus {
        public String ursId;
        public String statusText;

        public QueryStatus(String ursId, String statusText) {
            this.ursId = ursId;
            this.statusText = statusText;
        }
    }

    /**
     * Emits status updates on an IO thread and applies them on the main thread, with one list
     * refresh per update. An entry takes part only when the database holds a login value for its
     * key; other entries never get a status and keep their subtitle hidden.
     */
    private void queryBalances() {
        Observable.create(new ObservableOnSubscribe<QueryStatus>() {
            @Override
            public void subscribe(ObservableEmitter<QueryStatus> emitter) throws Exception {
                EkeyDb database = AppHolder.getApp().getDatabase();
                // The first pass marks every eligible entry as pending right away, so all of those
                // rows show a status before any network call runs.
                ArrayList<String> validUrs = new ArrayList<>();
                for (EncodedEntry urs : ursList) {
                    if (database.getLoginValue(urs.key) != null) {
                        emitter.onNext(new QueryStatus(urs.key, "查询中"));
                        validUrs.add(urs.key);
                    }
                }
                ServerApi serverApi = new ServerApi(getActivity(), database.getServerTimeOffset());
                for (String ursId : validUrs) {
                    // A result already in RechargeFragment's shared cache is shown without a
                    // server call. Fresh results are saved to the database and added to that
                    // cache, so later passes reuse them.
                    BalanceQueryResult cached = (BalanceQueryResult) RechargeFragment.getBalanceCache().get(ursId);
                    if (cached != null) {
                        emitter.onNext(new QueryStatus(ursId, "剩余通用点：" + cached.commonPoints));
                        continue;
                    }
                    ResultBuilder result = serverApi.queryBalance(database.getUserId(), ursId);
                    if (result.hasValue) {
                        database.saveBalance(ursId, ((BalanceQueryResult) result.value).commonPoints);
                        RechargeFragment.getBalanceCache().put(ursId, (BalanceQueryResult) result.value);

                        emitter.onNext(new QueryStatus(ursId,
                                "剩余通用点：" + ((BalanceQueryResult) result.value).commonPoints));
                    } else {
                        // On failure, the server's message replaces the pending text for that row.
                        emitter.onNext(new QueryStatus(ursId, result.message));
                    }
                }

                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<QueryStatus>() {
                    @Override
                    public void accept(QueryStatus status) throws Exception {
                        // This runs on the main thread, so the map and the adapter are only
                        // touched there.
                        queryStatuses.put(status.ursId, status.statusText);
                        adapter.getAdapter().notifyDataSetChanged();
                    }
                });
    }

    public interface UrsSelectListener {
        void onUrsSelected(EncodedEntry urs, CipherPayload cipher);
    }

    /**
     * Takes no arguments, so call setUrsList, setSelectedUrs and setListener before the dialog's
     * view is created, because onCreateView passes ursList to the adapter and starts the balance
     * queries over it.
     */
    public static RechargeSwitchUrsFragment newInstance() {
        RechargeSwitchUrsFragment f = new RechargeSwitchUrsFragment();
        return f;
    }

    @BindView(R.id.list)
    protected ListView mUrsListView;

    private ArrayList<EncodedEntry> ursList = new ArrayList<>();
    private UrsSelectListener listener;

    public void setListener(UrsSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Compared by key in itemBinder; while null, no row shows the selected icon.
     */
    private EncodedEntry selectedUrs;

    public void setSelectedUrs(EncodedEntry selectedUrs) {
        this.selectedUrs = selectedUrs;
    }

    public void setUrsList(ArrayList<EncodedEntry> ursList) {
        this.ursList = ursList;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置无标题样式，以及弹窗背景样式。
        setStyle(STYLE_NO_TITLE, R.style.DialogTheme);
    }


    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_recharge_switch_urs, null);
        // ButterKnife.bind fills mUrsListView and wires the click handlers through
        // RechargeSwitchUrsFragment_ViewBinding, so it has to run before the adapter is built on
        // that list view.
        ButterKnife.bind(this, v);

        adapter = new LoadMoreHelper<EncodedEntry>(getActivity(), mUrsListView, ursList,
                R.layout.recharge_switch_urs_item, itemBinder);

        queryBalances();

        return v;
    }

    private ItemAdapter.SimpleViewBinder<EncodedEntry> itemBinder =
            new ItemAdapter.SimpleViewBinder<EncodedEntry>() {
        @Override
        public void bindItem(View view, EncodedEntry entry) {

            TextView txtUrs = (TextView) view.findViewById(R.id.urs);
            TextView txtSub = (TextView) view.findViewById(R.id.subtitle);
            ImageView imgSelected = (ImageView) view.findViewById(R.id.selected_image);
            txtUrs.setText(entry.value);

            // A row counts as selected when its key equals selectedUrs.key, so a different
            // EncodedEntry object with the same key is still marked.
            if (selectedUrs == null || !entry.key.equals(selectedUrs.key)) {
                imgSelected.setImageResource(R.drawable.selector_off);
            } else {
                imgSelected.setImageResource(R.drawable.ic_selected);
            }

            String balance = queryStatuses.get(entry.key);
            if (balance != null) {
                txtSub.setVisibility(View.VISIBLE);
                txtSub.setText(balance);
            } else {
                txtSub.setVisibility(View.GONE);
            }

            // onItemClicked reads this tag back to find the clicked entry, rather than indexing
            // ursList by position.
            view.setTag(entry);
        }
    };

    private LoadMoreHelper<EncodedEntry> adapter = null;

    @OnItemClick(R.id.list)
    protected void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
        EncodedEntry entry = (EncodedEntry) view.getTag();
        // A row without a tag is ignored. Without a listener, the marker moves but the dialog
        // stays open. An existing account is reported with a null cipher.
        if (entry != null) {
            selectedUrs = entry;
            adapter.getAdapter().notifyDataSetChanged();
            if (listener != null) {
                listener.onUrsSelected(entry, null);

                // Closing 300 ms later leaves the redrawn selection marker on screen briefly
                // before the dialog goes away.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                }, 300);
            }
        }
    }

    @OnClick(R.id.other_urs)
    protected void onOtherUrsClicked() {
        RechargeAddUrsFragment f = RechargeAddUrsFragment.newInstance();
        // The add dialog's result, including its cipher, goes to this fragment's listener field as
        // it stands when onUrsAdded fires; nothing is forwarded if that field is null then.
        f.setListener(new RechargeAddUrsFragment.OnUrsAddedListener() {
            @Override
            public void onUrsAdded(EncodedEntry urs, CipherPayload cipher) {
                if (listener != null) {
                    listener.onUrsSelected(urs, cipher);
                }
            }
        });
        // showAllowingStateLoss is tried first; if it throws, a plain show is attempted, and
        // failures of both are only logged.
        try {
            f.showAllowingStateLoss(getActivity().getSupportFragmentManager(), "add_urs_fragment");
        } catch (Exception e) {
            e.printStackTrace();

            try {
                f.show(getActivity().getSupportFragmentManager(), "add_urs_fragment");
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        // This dialog is dismissed whether or not the add dialog could be shown.
        dismiss();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Any Throwable from showing, such as the IllegalStateException a commit raises after the
        // fragment manager has saved its state, is printed and swallowed, so callers never see a
        // failure.
        try {
            super.show(manager, tag);
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }
}
