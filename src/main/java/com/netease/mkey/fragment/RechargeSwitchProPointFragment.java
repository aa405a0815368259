package com.netease.mkey.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.netease.mkey.core.DataStructure;

/**
 * Lets the user pick which exclusive-point balance the recharge tab shows.
 */
public class RechargeSwitchProPointFragment extends DialogFragment {
    public interface OnProPointSelectedListener {
        void onProPointSelected(DataStructure.BalanceQueryResult.ExclusiveItem item);
    }

    private DataStructure.BalanceQueryResult balanceResult;
    private OnProPointSelectedListener listener;

    public void setBalanceResult(DataStructure.BalanceQueryResult result) {
        this.balanceResult = result;
    }

    public void setListener(OnProPointSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Recreated by the system (a turned screen, a restored process) the setters were not called:
        // with no balance to offer, the picker closes; the tab's switch opens it again.
        if (balanceResult == null) {
            setShowsDialog(false);
            dismiss();
            return super.onCreateDialog(savedInstanceState);
        }
        String[] names = new String[balanceResult.exPointList.size()];
        for (int i = 0; i < names.length; ++i) {
            DataStructure.BalanceQueryResult.ExclusiveItem item = balanceResult.exPointList.get(i);
            names[i] = item.name + "：" + item.points;
        }
        return new AlertDialog.Builder(getActivity()).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onProPointSelected(balanceResult.exPointList.get(which));
                }
            }
        }).create();
    }
}
