/*
 * Confirmation dialog shown before a mobile-number change starts. The user must tick a checker to
 * turn the single button from 取消 into 确定. Pressing the button always closes the dialog, but it
 * opens ChangeMobileNumActivity only when the checker is ticked. The views are bound in
 * onCreateView through the generated injector, and the style is set in onCreate.
 */
package com.netease.mkey.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.OnClick;

import com.netease.mkey.R;
import com.netease.mkey.view.CheckerView;

public class ChangeMobileNumPreActivity$ConfirmDialogFragment extends DialogFragment
{

	  @BindView(R.id.check_confirm)
	  protected CheckerView mCheckerView;
	  @BindView(R.id.btn_ok_or_cancel)
	  protected Button mButtonOkOrCancel;

	  public static ChangeMobileNumPreActivity$ConfirmDialogFragment newInstance()
	  {
	    return new ChangeMobileNumPreActivity$ConfirmDialogFragment();
	  }

	  @Override
	  @SuppressLint("InflateParams")
	  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	  {
	     // Inflates with a null parent because the dialog window supplies the container. This is
	     // also why InflateParams is suppressed.
	     View view = inflater.inflate(R.layout.change_mobile_num_confirm_dialog, null);
	     // Must run before any click arrives, since both handlers read the bound fields.
	     ChangeMobileNumPreActivity$ConfirmDialogFragment$$ViewInjector.inject(this, view);
	     return view;
	  }

	  @Override
	  public void onCreate(Bundle savedInstanceState)
	  {
	    super.onCreate(savedInstanceState);
	    // Called in onCreate so the title-less style applies before the dialog is built.
	    setStyle(STYLE_NO_TITLE, R.style.DialogTheme);
	  }

	  @OnClick({R.id.btn_ok_or_cancel})
	  void onButtonClick(View view)
	  {
	    // An unticked checker makes the button act as cancel. A ticked one launches the change
	    // screen with request code 0.
	    if (this.mCheckerView.isChecked())
	    {
	    	startActivityForResult(new Intent(getActivity(), ChangeMobileNumActivity.class), 0);
	    }
	    dismiss();
	  }

	  @Override
	  public void onCancel(DialogInterface dialogInterface)
	  {
	    super.onCancel(dialogInterface);
	  }

	  @OnClick({R.id.check_container})
	  void onCheckClick(View view)
	  {
	    // Flips the checker, then sets the button label from the new state, so the label always
	    // matches the box.
	    if (this.mCheckerView.isChecked())
	    {
	      this.mCheckerView.setChecked(false);
	    }
	    else
	    {
	      this.mCheckerView.setChecked(true);
	    }
	    if (this.mCheckerView.isChecked())
	    {
	      this.mButtonOkOrCancel.setText("确定");
	    }
	    else
	    {
	      this.mButtonOkOrCancel.setText("取消");
	    }
	  }
}
