/*
 * Shows the one-time password tab inside NtSecActivity, which must be its parent because onCreate
 * casts getParent() and registers under "Otp". On each resume it reads the current user id and,
 * only when that id differs from the last one seen, swaps in an OtpSkinFragment whose layout is
 * picked from a fixed id-to-layout table, with a default for unlisted ids.
 */
package com.netease.mkey;

import android.os.Bundle;

import com.netease.ps.util.CancellableTask;

import java.util.HashMap;

public class OtpActivity extends MkeySecureActivity {

	private CancellableTask otpGenerator = null;
	
	/**
	 * Null until the first resume, which forces the first skin to be installed.
	 */
	private Long lastSkinId = null;
	
	OtpSkinFragment skinFragment = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.setupActivity(savedInstanceState, false, false);

		setContentView(R.layout.empty);
		
		((NtSecActivity)getParent()).registerPage("Otp", this);

	}

	@Override
	protected void onPause() {

		// Cancels any running generator and drops the reference, so a later resume starts from a
		// clean state.
		if (otpGenerator != null) {
			otpGenerator.cancel();
			otpGenerator = null;
		}

		super.onPause();
	}

	@Override
	protected void onPostResume() {

		super.onPostResume();
		
		long curUserId = AccountSession.getCurrentUserId();
		// Skips the rebuild when the user id is unchanged, so a plain resume keeps the existing
		// fragment.
		if (lastSkinId == null || curUserId != lastSkinId) {
			this.lastSkinId = curUserId;
			HashMap m = new HashMap();
			m.put(1L, R.layout.otp_skin_xyq);
			m.put(2L, R.layout.otp_skin_tx3);
			m.put(3L, R.layout.otp_skin_xy2);
			m.put(4L, R.layout.otp_skin_xy3);
			m.put(5L, R.layout.otp_skin_pk);
			m.put(6L, R.layout.otp_skin_zh);
			m.put(7L, R.layout.otp_skin_wh);
			m.put(8L, R.layout.otp_skin_dt2);
			m.put(9L, R.layout.otp_skin_qn);
			m.put(10L, R.layout.otp_skin_ff);
			m.put(11L, R.layout.otp_skin_lj);
			m.put(12L, R.layout.otp_skin_yxsg);
			m.put(13L, R.layout.otp_skin_zd);
			
			int layoutId = R.layout.otp_default;
			// Ids 1 to 13 map to their skins; any other id, for example 20, falls back to
			// otp_default.
			if (m.containsKey(curUserId)) {
				layoutId = (Integer)m.get(curUserId);
			} else {
				layoutId = R.layout.otp_default;
			}
			this.skinFragment = OtpSkinFragment.newInstance(layoutId);
			android.support.v4.app.r ft =	e().a();
			if (this.skinFragment == null) {
				ft.a(R.id.root, this.skinFragment);
			} else {
				ft.b(R.id.root, this.skinFragment);
			}
			ft.a();
		}
	}
}
