/*
 * Runs the recharge tab: the user picks an account, a point type (1, 2 or 4), an amount and, for
 * type 4, a game, then confirm opens RechargeWebActivity. setActive(true) calls onLoginReady. That
 * loads credentials with LoadAccountTask when DeviceInfo.userInfo is null, or else shows the
 * remembered account, and each shown account gets its balance from loadBalance. loadBalance
 * queries on an io thread through a static five-minute cache and draws on the main thread.
 * Activity results are stored in onActivityResult and handled in onResume. The two nested dialogs
 * return the amount and the game through listener interfaces. ursInfo, gameId, gameSelected and
 * rechargeType are shared by every handler.
 */
package com.netease.mkey.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.netease.mkey.R;
import com.netease.mkey.ui.HelpActivity;
import com.netease.mkey.activity.NtSecActivity;
import com.netease.mkey.activity.PickProductActivity;
import com.netease.mkey.activity.RechargeWebActivity;
import com.netease.mkey.pagelog.PageLogger;
import com.netease.mkey.pagelog.event.PageEventType;
import com.netease.mkey.pagelog.tracker.PageItem;
import com.netease.mkey.pagelog.tracker.PageKey;
import com.netease.mkey.pagelog.tracker.PageUtils;
import com.netease.mkey.init.AppBase;
import com.netease.mkey.AppConfig2;
import com.netease.mkey.core.BusEvent;
import com.netease.mkey.core.DataStructure;
import com.netease.mkey.core.DeviceInfo;
import com.netease.mkey.core.ProductChangedEvent;
import com.netease.mkey.core.ServerApi;
import com.netease.mkey.h5.WebActivity;
import com.netease.mkey.migrate.MigrateManager;
import com.netease.mkey.util.DensityUtil;
import com.netease.mkey.util.FlagStore;
import com.netease.mkey.util.InputFieldUtil;
import com.netease.mkey.util.RestartErrorHelper;
import com.netease.mkey.widget.CommonUtils;
import com.netease.mkey.widget.ImageLoader;
import com.netease.mkey.widget.MainThreadToast;
import com.netease.mkey.widget.MessageDialog;
import com.netease.mkey.widget.MessageDialogFragment;
import com.netease.mkey.widget.PointsValidator;
import com.netease.mkey.widget.RateLimiter;
import com.netease.mkey.widget.TabPagerAdapter;
import com.netease.mkey.widget.TimedLruCache;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import app.image2.ItemAdapter;
import app.image2.LoadMoreHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RechargeFragment extends BaseProgressFragment implements TabPagerAdapter.PageActiveListener {	
	/**
	 * Created the first time fetchUrsList runs without credentials and reused afterwards, so its
	 * callback is set once.
	 */
	private MigrateManager loginHelper;
	
	@BindView(R.id.urs) protected TextView mUrsView;
	@BindView(R.id.recharge_num) protected TextView mRechargeNum;
	@BindView(R.id.ratio_common_point) protected ImageView mRatioCommonPoint;
	@BindView(R.id.ratio_consignment_point) protected ImageView mRatioConsignmentPoint;
	@BindView(R.id.ratio_pro_point) protected ImageView mRatioProPoint;
	@BindView(R.id.balance_common) protected TextView mBalanceCommonView;
	@BindView(R.id.balance_consignment) protected TextView mBalanceConsignmentView;
	@BindView(R.id.balance_pro) protected TextView mBalanceProView;
	@BindView(R.id.balance_pro_name) protected TextView mBalanceProNameView;
	@BindView(R.id.balance_container) protected View mBalanceContainerView;
	@BindView(R.id.recharge_num_50) protected Button mRechargeNum50;
	@BindView(R.id.recharge_num_100) protected Button mRechargeNum100;
	@BindView(R.id.recharge_num_500) protected Button mRechargeNum500;
	@BindView(R.id.recharge_num_1000) protected Button mRechargeNum1000;
	@BindView(R.id.recharge_num_2000) protected Button mRechargeNum2000;
	@BindView(R.id.balance_pro_dropdown) protected View mBalanceProDropdownView;
	@BindView(R.id.recharge_type_pro_container) protected View mRechargeTypeProContainer;
	@BindView(R.id.pro_game_hint) protected TextView mProGameHintView;
	@BindView(R.id.pro_activity_detail) protected Button mProActivityDetailView;
	@BindView(R.id.help_button) protected TextView mHelpBtn;
	@BindView(R.id.layout_recharge_tip) protected RelativeLayout mTipLayout;
    @BindView(R.id.tv_recharge_tip) protected TextView mTipTv;
	
	/**
	 * Written by onActivityResult and read and cleared in onResume, so each result is handled
	 * once. If two results arrive before a resume, only the newer one is kept.
	 */
	private DataStructure.ActivityResult pendingActivityResult;
	/**
	 * The account currently chosen for recharge; null blocks confirm. loadBalance compares it by
	 * identity to drop results for an account that is no longer selected.
	 */
	private DataStructure.EncodedEntry ursInfo;
	/**
	 * Set only by the account switcher and cleared by showSavedUrs; it is passed unchanged to
	 * RechargeWebActivity.
	 */
	private DataStructure.CipherPayload ursOwner;
	/**
	 * Starts at type 1. Type 4 cannot be confirmed until gameSelected is true.
	 */
	private DataStructure.PointType rechargeType = new DataStructure.PointType(1);
	/**
	 * True only after a game is chosen in SwitchGameFragment; resetGameSelection sets it back to
	 * false.
	 */
	private Boolean gameSelected = false;
	private String gameId;
	/**
	 * elapsedRealtime in milliseconds at the last choose-game tap. While it is still 0,
	 * refreshIfStale compares against device uptime, so nothing resets during the first 10 minutes
	 * after boot.
	 */
	private long lastRefreshTime;
	/**
	 * pickProduct returns early while this is true; onResume clears it after handling a
	 * request-code-1 result.
	 */
	private boolean isPickingProduct;
	/**
	 * Null when no progress dialog is showing or the user cancelled it. LoadAccountTask reads that
	 * null as a cancel and shows no error.
	 */
	private MessageDialogFragment progressDialog5;
	/**
	 * The most recently started account task. Older tasks compare themselves with it and discard
	 * their results.
	 */
	private LoadAccountTask accountTask;
	/**
	 * Once true, tapping the account row opens the switcher instead of starting another account
	 * load.
	 */
	private boolean hasUrsList;
	/**
	 * Rate-limiter key; onCreateView registers it with 10 and 60 000 ms.
	 */
	private static final String refreshBalanceKey = RechargeFragment.class.getName() + "_refresh_balance";
	/**
	 * Static, so every instance shares it. Entries are keyed by account key and built with 15 and
	 * 300 000 ms; loadBalance also stores entries with an explicit five-minute lifetime.
	 */
	private static TimedLruCache<DataStructure.BalanceQueryResult> balanceCache = new TimedLruCache<>(15, 5 * 60 * 1000L);

	/**
	 * dismissAllowingStateLoss avoids the exception a plain dismiss throws after state has been
	 * saved. Setting the field to null marks that no dialog is showing.
	 */
	private void dismissProgressDialog2() {
		if (progressDialog5 != null){
			progressDialog5.dismissAllowingStateLoss();
			progressDialog5 = null;
		}
	}
	
	public static TimedLruCache<DataStructure.BalanceQueryResult> getBalanceCache() {
		return balanceCache;
	}

	/**
	 * Called on every tab activation. With no credentials it starts an account load. Otherwise it
	 * reloads the saved account when the chosen flag is set or no account is held yet.
	 */
	private void onLoginReady() {
		updateProContainerVisibility();

    	// 外部刷新规则，10分钟内不刷新；否则恢复初始状态，重新选游戏
    	refreshIfStale();

		checkGameSelection();
		if (DeviceInfo.userInfo == null) {
    		accountTask = new LoadAccountTask();
    		CommonUtils.executeAsync(accountTask, new Void[0]);
    	} else if (isUrsChosen() || ursInfo == null){
    		fetchUrsList();
    	}
	}
	
	/**
	 * Needs credentials. When no game is held it falls back to the stored recharge product. If the
	 * credentials hold no secret for that product it opens the product picker; otherwise it
	 * applies the 10-minute staleness check.
	 */
	private void checkGameSelection() {
		if (DeviceInfo.userInfo == null) return;
    	if (gameId == null) gameId = getDatabase().getRechargeProduct();
    	if (DeviceInfo.userInfo.findSecret(gameId) == null) {
    		pickProduct();
    	} else {
    		refreshIfStale();
    	}
	}

	private boolean isUrsChosen() {
		// A missing flag counts as not chosen.
		Boolean choosed = (Boolean) FlagStore.get("recharge_urs_choosed");
		return choosed != null && choosed;
	}
	
	/**
	 * Removes the cached entry first, so the cache-enabled load below has to go to the server.
	 * onResume calls it 30 s after a payment-success result.
	 */
	private void refreshBalanceDelayed() {
		if (ursInfo != null) {
			balanceCache.remove(ursInfo.key);
			loadBalance(false, false, true);
		}
	}
	
	/**
	 * showPlaceholder puts "..." in the balance fields at subscribe time. showProgress shows a
	 * progress message and closes it when the query ends. useCache lets an entry younger than five
	 * minutes skip the network. For example, selecting the same account twice within five minutes
	 * draws the second balance from the cache.
	 */
	private void loadBalance(final boolean showPlaceholder, boolean showProgress, final boolean useCache) {
		if (showProgress) showProgress("正在刷新，请稍后...");
		final DataStructure.EncodedEntry urs = ursInfo;

		Observable.create(new ObservableOnSubscribe<DataStructure.BalanceQueryResult>() {
			@Override
			public void subscribe(ObservableEmitter<DataStructure.BalanceQueryResult> emitter) throws Exception {
				// The account is taken when the query starts, so a later switch does not change
				// which key this query uses.
				if (urs == null) {
					emitter.onError(new Throwable("urs is null"));
					return;
				}
				if (useCache) {
					DataStructure.BalanceQueryResult cache = balanceCache.get(urs.key);
					if (cache != null) {
						emitter.onNext(cache);
						emitter.onComplete();
						return;
					}
				}
				// An account with no stored login value fails without a network call, which hides
				// the balance block in onError.
				if (getDatabase().getLoginValue(urs.key) == null) {
					emitter.onError(new Throwable("token is null"));
					return;
				}
				DataStructure.ResultBuilder<DataStructure.BalanceQueryResult> resultBuilder =
						new ServerApi(getActivity(), getDatabase().getServerTimeOffset())
								.queryBalance(getDatabase().getDeviceId(), urs.key);
				// A failed query leaves the cache and the saved points unchanged.
				if (!resultBuilder.hasValue) {
					emitter.onError(new Throwable(resultBuilder.message));
				} else {
					// Fresh results are cached for five minutes and the common-point balance is
					// saved for this account.
					balanceCache.putWithTtl(urs.key, resultBuilder.value, 5 * 60 * 1000L);
					// 保存该账号的通用点余额
                    getDatabase().saveCommonPoints(urs.key, resultBuilder.value.commonPoints);
					emitter.onNext(resultBuilder.value);
					emitter.onComplete();
				}
			}
		}).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<DataStructure.BalanceQueryResult>() {
                      @Override
                      public void onNext(final DataStructure.BalanceQueryResult result) {
						  // Drops a late result. For example, if the user switches from A to B
						  // while A's query is running, A's balance is never drawn.
						  if (urs != ursInfo) return;
						  mBalanceCommonView.setText(String.valueOf(result.commonPoints));
						  mBalanceConsignmentView.setText(String.valueOf(result.consignmentPoints));
						  // With no exclusive items the pro row shows 0 and the default label.
						  if (result.exPointList.size() == 0) {
							  mBalanceProView.setText("0");
							  mBalanceProNameView.setText("专用");
						  } else {
							  // Shows the exclusive item whose name matches the saved preference
							  // and falls back to the first item. For example, with items [X, Y]
							  // and "Y" saved, Y is shown; with nothing saved, X is shown.
							  String proName = getDatabase().getProPointName();
							  DataStructure.BalanceQueryResult.ExclusiveItem item = result.exPointList.get(0);
							  if (proName != null) {
								  for (DataStructure.BalanceQueryResult.ExclusiveItem it : result.exPointList) {
									  if (it.name.equals(proName)) {
										  item = it;
										  break;
									  }
								  }
							  }
							  mBalanceProNameView.setText(item.name);
							  mBalanceProView.setText(String.valueOf(item.points));
						  }
						  // The dropdown appears only when there is more than one exclusive item
						  // to choose from.
						  if (result.exPointList.size() <= 1) {
							  mBalanceProDropdownView.setVisibility(View.GONE);
						  } else {
							  mBalanceProDropdownView.setVisibility(View.VISIBLE);
							  // The listener is replaced on every result, so the picker always
							  // lists the latest balances.
							  mBalanceProDropdownView.setOnClickListener(new View.OnClickListener() {
								  @Override
								  public void onClick(View view) {
									  RechargeSwitchProPointFragment fragment = new RechargeSwitchProPointFragment();
									  fragment.setBalanceResult(result);
									  fragment.setListener(new RechargeSwitchProPointFragment.OnProPointSelectedListener() {
										  @Override
										  public void onProPointSelected(DataStructure.BalanceQueryResult.ExclusiveItem item) {
											  // Saving the name makes the next balance load show
											  // this item first.
											  getDatabase().setProPointName(item.name);
											  mBalanceProNameView.setText(item.name);
											  mBalanceProView.setText(String.valueOf(item.points));
										  }
									  });
									  fragment.show(getFragmentManager(), "switch_pro_point");
								  }
							  });
						  }

                      }

					@Override
					public void onSubscribe(Disposable disposable) {
						// Runs on the calling thread when the subscription is made, before the io
						// work starts, so the placeholders appear at once.
						if (showPlaceholder) {
							mBalanceCommonView.setText("...");
							mBalanceConsignmentView.setText("...");
							mBalanceProView.setText("...");
						}
					}

                      @Override
                      public void onError(Throwable throwable) {
                    	  // A failure hides the whole balance block; a successful completion shows
                    	  // it again.
                    	  if (showProgress) dismissProgressDialog();
						  mBalanceContainerView.setVisibility(View.GONE);
                      }

                      @Override
                      public void onComplete() {
                    	  if (showProgress) dismissProgressDialog();
						  mBalanceContainerView.setVisibility(View.VISIBLE);
                      }
                  });
	}

	/**
	 * Sets gameId back to the stored product, clears the game choice and its detail button, and
	 * changes type 4 back to type 1, because type 4 cannot be confirmed without a game.
	 */
	private void resetGameSelection() {
		gameId = getDatabase().getRechargeProduct();
		gameSelected = false;
    	mProActivityDetailView.setVisibility(View.GONE);
		mProGameHintView.setTextColor(getResources().getColor(R.color.fg_dim));
		mProGameHintView.setText("点击选择游戏");
		if (rechargeType.type == 4) {
			setRechargeType(new DataStructure.PointType(1));
		}
	}

	/**
	 * Times are in milliseconds. A tap on choose game at time t keeps the selection at t+9 min and
	 * resets it at t+11 min.
	 */
	private void refreshIfStale() {
		// 10分钟内不刷新，否则重置选中游戏
		long elapsedMin = (SystemClock.elapsedRealtime() - lastRefreshTime);
		if (elapsedMin < 10 * 60 * 1000) return;
		resetGameSelection();
	}

	/**
	 * Entries of category 3 are shown and queried but not saved as the remembered account.
	 */
	private void selectUrs(final DataStructure.EncodedEntry item) {
		ursInfo = item;
		if (item.category != 3) getDatabase().setRechargeUrs((item.getEncoded()));
		loadBalance(true, false, true);
	}

	/**
	 * All three radio images are unchecked first, so a type other than 1, 2 or 4 leaves none
	 * checked. The tip text is refreshed because it depends on the type.
	 */
	private void setRechargeType(DataStructure.PointType pointType) {
		rechargeType = pointType;
		mRatioCommonPoint.setImageResource(R.drawable.ic_ratio_unchecked);
		mRatioConsignmentPoint.setImageResource(R.drawable.ic_ratio_unchecked);
		mRatioProPoint.setImageResource(R.drawable.ic_ratio_unchecked);
		switch (pointType.type) {
		case 1:
			mRatioCommonPoint.setImageResource(R.drawable.ic_ratio_checked);
			break;
		case 2:
			mRatioConsignmentPoint.setImageResource(R.drawable.ic_ratio_checked);
			break;
		case 4:
			mRatioProPoint.setImageResource(R.drawable.ic_ratio_checked);
			break;
		}
		updateTipText();
	}

	/**
	 * Without credentials it runs MigrateManager and shows the saved account when that succeeds;
	 * its errors are ignored. With credentials it shows the saved account at once.
	 */
	private void fetchUrsList() {
		if (DeviceInfo.userInfo == null) {
			if (loginHelper == null) {
				loginHelper = new MigrateManager(getDatabase());
				loginHelper.setCallback(new MigrateManager.MigrateCallback() {
					@Override
					public void onSuccess() {
						showSavedUrs();
					}

					@Override
					public void onError(long code, String error) {

					}
				});
			}
			loginHelper.start(getActivity());
		} else {
			showSavedUrs();
		}
	}

	/**
	 * Does nothing unless an account is remembered, so hasUrsList stays false in that case.
	 * Clearing ursOwner means only a choice made in the switcher sets an owner.
	 */
	private void showSavedUrs() {
		String selectedUrs = getDatabase().getRechargeUrs();
		if (selectedUrs != null) {
			ursInfo = DeviceInfo.userInfo.findEntryOrFirst(selectedUrs);
			ursOwner = null;
			if (ursInfo != null) {
				mUrsView.setText(ursInfo.value);
				loadBalance(true, false, true);
			} else {
				mUrsView.setText("点击选择充值账号");
			}
			hasUrsList = true;
		}
	}

	/**
	 * resetGameSelection replaces gameId with the stored recharge product. onResume saves the
	 * product to the database before calling this so the two match.
	 */
	private void selectGame(String product) {
		gameId = product;
		resetGameSelection();
	}

	/**
	 * Every preset button is unselected first, then only an exact preset value is highlighted. A
	 * custom amount such as 300 leaves none highlighted.
	 */
	private void setRechargeNum(int points) {
		mRechargeNum.setText(String.valueOf(points));
		mRechargeNum50.setSelected(false);
		mRechargeNum100.setSelected(false);
		mRechargeNum500.setSelected(false);
		mRechargeNum1000.setSelected(false);
		mRechargeNum2000.setSelected(false);
		switch (points) {
		case 50:
			mRechargeNum50.setSelected(true);
			break;
		case 100:
			mRechargeNum100.setSelected(true);
			break;
		case 500:
			mRechargeNum500.setSelected(true);
			break;
		case 1000:
			mRechargeNum1000.setSelected(true);
			break;
		case 2000:
			mRechargeNum2000.setSelected(true);
			break;
		}
	}

	/**
	 * The cancel listener sets the field to null, which LoadAccountTask reads as a user cancel.
	 */
	private void showProgressDialog(String msg){
		progressDialog5 = MessageDialogFragment.newInstance(R.layout.dialog_progress, R.id.text, msg, R.style.DialogTheme, true);
		progressDialog5.show(getFragmentManager(), "progress_dialog");
		progressDialog5.setCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				progressDialog5 = null;
			}
		});
	}
	
	/**
	 * Works on a copy, so the caller's list order is unchanged, but sortOrder is written on the
	 * shared entry objects. Entries without a stored count keep their current sortOrder. The sort
	 * is descending, and because Collections.sort is stable, tied entries keep their input order.
	 */
	private ArrayList<DataStructure.EncodedEntry> sortUrsByUsage(ArrayList<DataStructure.EncodedEntry> ursList) {
		ArrayList<DataStructure.EncodedEntry> list = new ArrayList<>();
		list.addAll(ursList);
		HashMap<String,Integer> map = getDatabase().getUrsOrder();
		for (DataStructure.EncodedEntry item : list) {
			Integer count = map.get(item.getSaltedEncoded());
			if (count != null) {
				item.sortOrder = count;
			}
		}
		Collections.sort(list, new Comparator<DataStructure.EncodedEntry>() {
			@Override
			public int compare(DataStructure.EncodedEntry o1, DataStructure.EncodedEntry o2) {
				return o2.sortOrder - o1.sortOrder;
			}
		});
		return list;
	}

	/**
	 * Needs at least one secret. It prefers the secret of the current product, otherwise the first
	 * one. It sends the full list as extra "1" and the chosen secret as extra "2", and onResume
	 * handles request code 1 when the picker returns.
	 */
	private void pickProduct() {
		if (isPickingProduct) return;
		final DataStructure.CredentialStore info = DeviceInfo.userInfo;
		if (info == null || info.secrets == null || info.secrets.size() == 0) {
			updateProgressMessage("无法切换产品，请稍后再试！");
			return;
		}
        Intent intent = new Intent(getActivity(), PickProductActivity.class);
        intent.putExtra("1", DeviceInfo.userInfo.secrets);
    	DataStructure.SecretRecord product = null;
    	String productKey = getDatabase().getCurrentProduct();
    	if (productKey != null) product = info.findSecret(productKey);
    	if (product == null && info.secrets.size() != 0) product = info.secrets.get(0);
    	if (product == null) {
    		updateProgressMessage("暂时没有支持的游戏，请稍后再试！");
    		return;
    	}
        intent.putExtra("2", product.secret);
        startActivityForResult(intent, 1);
	}

	/**
	 * Below the tip, the top padding shrinks to 2 dp and the BELOW rule is added; otherwise all
	 * sides use 6.1 dp and the rule is removed. Nothing happens if the parent is not a
	 * RelativeLayout.
	 */
	private void setHelpBtnBelowTip(boolean toBelow) {
        ViewGroup.LayoutParams layoutParams = mHelpBtn.getLayoutParams();
        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) layoutParams;
            int verticalPaddingDP = DensityUtil.dpToPx(2.0F);
            int horizontalPaddingDP = DensityUtil.dpToPx(6.1f);
            if (toBelow) {
                mHelpBtn.setPadding(horizontalPaddingDP, verticalPaddingDP, horizontalPaddingDP,
                        horizontalPaddingDP);
                relativeLayoutParams.addRule(RelativeLayout.BELOW, R.id.tv_recharge_tip);
            } else {
                mHelpBtn.setPadding(horizontalPaddingDP, horizontalPaddingDP, horizontalPaddingDP,
                        horizontalPaddingDP);
                relativeLayoutParams.removeRule(RelativeLayout.BELOW);
            }
            mHelpBtn.setLayoutParams(relativeLayoutParams);
        }
    }

    /**
     * 设置专用容器的显示与否
     */
	private void updateProContainerVisibility() {
		// Checked again on every activation as well as in onCreateView, so a changed option takes
		// effect the next time the tab is shown.
		if (getDatabase().isLocalOptionOn())
			mRechargeTypeProContainer.setVisibility(View.VISIBLE);
		else
			mRechargeTypeProContainer.setVisibility(View.GONE);
	}

    /**
     * Nothing happens if the layout params carry no margins.
     */
    private void setTipBottomMargin(int marginBottom) {
        ViewGroup.LayoutParams layoutParams = mTipLayout.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
            marginLayoutParams.bottomMargin = marginBottom;
            mTipLayout.setLayoutParams(marginLayoutParams);
        }
    }

    /**
     * The longer tip appears only for type 4 with a chosen game whose id is "xyq". In that case
     * the bottom margin is 6 dp and the help button moves below the tip; every other case uses 16
     * dp and the normal position.
     */
    private void updateTipText() {
        if (rechargeType != null && rechargeType.type == 4
                && gameSelected && TextUtils.equals("xyq", gameId)) {
            mTipTv.setText("* 时间服&畅玩服均可使用，不可消费于战网游戏");
            setTipBottomMargin(DensityUtil.dpToPx(6.0F));
            setHelpBtnBelowTip(true);
        } else {
            mTipTv.setText("* 不可消费于战网游戏");
            setTipBottomMargin(DensityUtil.dpToPx(16.0F));
            setHelpBtnBelowTip(false);
        }
    }

    @Override
	public void setActive(boolean active) {
		// Becoming inactive does nothing.
		if (active) {
			onLoginReady();
		}
	}

	@Override
	public PageItem createPageItem() {
		return new PageItem(new PageKey("2"));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only stored here; onResume does the handling.
		pendingActivityResult = new DataStructure.ActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Calls fetchNotificationConfig, which returns the CredentialStore, and turns an ApiException
	 * into an error result so onPostExecute always gets a builder.
	 */
	private class LoadAccountTask extends AsyncTask<Void, Void, DataStructure.ResultBuilder<DataStructure.CredentialStore>> {
		private ServerApi cachedHelper2;
		@Override
		protected DataStructure.ResultBuilder<DataStructure.CredentialStore> doInBackground(Void... voids) {
			cachedHelper2 = new ServerApi(getActivity(), getDatabase().getServerTimeOffset());
			try {
				DataStructure.ResultBuilder<DataStructure.CredentialStore> resultBuilder = new DataStructure.ResultBuilder<>();
				DataStructure.CredentialStore response = cachedHelper2.fetchNotificationConfig(getDatabase().getDeviceId());
				resultBuilder.setValue(response);
				return resultBuilder;
			} catch (ServerApi.ApiException e) {
				DataStructure.ResultBuilder<DataStructure.CredentialStore> resultBuilder = new DataStructure.ResultBuilder<>();
				resultBuilder.setError(e.getCode(), e.getErrorMessage());
				return resultBuilder;
			}
		}
		@Override
		protected void onPreExecute() {
			showProgressDialog("正在获取账号信息……");
			super.onPreExecute();
		}
		@Override
    	protected void onPostExecute(DataStructure.ResultBuilder<DataStructure.CredentialStore> info) {
    		super.onPostExecute(info);
    		// A task that has been replaced by a newer one discards its result.
    		if (accountTask != this) return;
    		if (isUnavailable()) return;
    		// 进度框已被用户取消时不再弹出提示
    		boolean first = (progressDialog5 == null);
    		dismissProgressDialog2();
    		if (!info.hasValue) {
    			if (!first) {
    				// These two codes show the restart dialog; every other error shows its message
    				// with a single button.
    				if (info.code == 65537L
							|| info.code == 65541L){
    					RestartErrorHelper.showRestartDialog(getActivity(), info.message);
    				}else {
						loadingDialog.showMessage(info.message, "返回");
					}
    			}
    			return;
    		}
			// On success the credentials are stored globally, the remembered account is resolved
			// and saved again, and its balance is loaded. If no account resolves and the dialog
			// was not cancelled, the string-resource message is shown.
			DeviceInfo.userInfo = info.value;
    		ursInfo = DeviceInfo.userInfo.findEntryOrFirst(getDatabase().getRechargeUrs());
    		if (ursInfo != null) {
    			getDatabase().setRechargeUrs(ursInfo.getEncoded());
    			mUrsView.setText(ursInfo.value);
    			loadBalance(true, false, true);
    		} else if (!first) {
    			loadingDialog.showMessage(getText(R.string.safety__msg_bindingless), getText(R.string.dialog__ok));
    		}
			getDatabase().setNeedRefreshUserInfo(false);
    		getDatabase().setUserToken(DeviceInfo.userInfo.token);
        	// May open the product picker if the credentials hold no secret for the stored
        	// product.
        	checkGameSelection();
			hasUrsList = true;
    	}
	}

	@OnClick(R.id.balance_refresh)
	void onBalanceRefreshClicked() {
		// Too many taps within the registered window show a warning instead of querying.
		if (!RateLimiter.tryAcquire(refreshBalanceKey)) {
			loadingDialog.showMessage("您的操作过于频繁，请稍后再试!","确定");
			return;
		}
		// Skips the cache and shows progress, so a manual refresh always reaches the server.
		loadBalance(false, true, false);
	}

	@OnClick(R.id.choose_game)
	void onChooseGameClicked() {
		new LoadGameListTask().execute();
		// Marks the choice time, so refreshIfStale keeps the selection for the next 10 minutes.
		lastRefreshTime = SystemClock.elapsedRealtime();
	}

	@OnClick(R.id.confirm_recharge)
	void onConfirmRechargeClicked() {
		// The click is logged before any check, with "-9999" for missing values, so rejected
		// attempts are logged too.
		PageLogger.ParamBuilder paramBuilder = new PageLogger.ParamBuilder();
		paramBuilder.addParam("page_id",
				PageUtils.getFragmentPageName(this));
		String ursInfoStr = ursInfo != null ? ursInfo.key : "-9999";
		paramBuilder.addParam("recharge_account", ursInfoStr);
		paramBuilder.addParam("recharge_type",
				rechargeType != null ? String.valueOf(rechargeType.type) : "-9999");
		paramBuilder.addParam("recharge_point", mRechargeNum != null && mRechargeNum.getText() != null
				? mRechargeNum.getText().toString() : "-9999");
		if (rechargeType != null && rechargeType.type == 4 &&
				gameSelected) {
			paramBuilder.addParam("recharge_game", gameId);
		}
		PageLogger.logEventWithParams(PageEventType.CLK_2_CONFIRM, paramBuilder.getParams());

        // Checks run in this order: account, amount, then a game for type 4.
        if (ursInfo == null) {
			updateProgressMessage("请选择充值账号！");
			InputFieldUtil.shake(mUrsView);
			return;
		}
		PointsValidator validator = new PointsValidator();
		String pointsStr = mRechargeNum.getText().toString();
		if( !validator.validate(pointsStr)) {
			loadingDialog.showMessage(validator.getErrorMessage(), "确定");
			return;
		}
		if (rechargeType.type == 4 && !gameSelected) {
			updateProgressMessage("请选择充值游戏！");
			InputFieldUtil.shake(mProGameHintView);
			return;
		}
        // parseInt runs only after validate has accepted the string. A string that validate
        // accepts but parseInt rejects would throw NumberFormatException here.
        RechargeWebActivity.start(this, ursInfo.key, ursInfo.value, rechargeType.type, Integer.parseInt(pointsStr), ursOwner, gameId, NtSecActivity.class, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_recharge, container, false);
		ButterKnife.bind(this, view);
        // The 50 button is highlighted here, while the amount text comes from the layout.
        mRechargeNum50.setSelected(true);
		updateProContainerVisibility();
		// Registered on every view creation.
		RateLimiter.register(new RateLimiter.RateLimitConfig(refreshBalanceKey, 10, 60 * 1000L));
		return view;
	}

	@Override
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(BusEvent event) {
		super.onEvent(event);
		if (event instanceof ProductChangedEvent) {
			final ProductChangedEvent event2 = (ProductChangedEvent) event;
			// onResume posts this same event after it sets gameId, and because the ids then match,
			// no second reset happens. A change made elsewhere to a different product clears the
			// chosen game.
			if (gameId == null || !event2.product.equals(gameId)) {
				resetGameSelection();
			}
		}
	}

	@OnClick(R.id.help_button)
	void onHelpClicked() {
		Intent intent = new Intent(getActivity(), HelpActivity.class);
		intent.putExtra("title", "充值常见问题");
		intent.putExtra("url", AppConfig2.UrlConfig.ecardHelpUrl);
		intent.putExtra("local_url", AppConfig2.UrlConfig.ecardHelpPageUrl);
		startActivity(intent);
	}

	/**
	 * Each preset handler logs its label and then sets the matching amount.
	 */
	@OnClick(R.id.recharge_num_1000)
	void onRechargeNum1000Clicked() {
		PageLogger.logEventWithParamPair(PageEventType.CLK_2_POINT,
				"page_id", PageUtils.getFragmentPageName(this),
				"location", "1000点");
	    setRechargeNum(1000);
	}
	
	@OnClick(R.id.recharge_num_100)
	void onRechargeNum100Clicked() {
		PageLogger.logEventWithParamPair(PageEventType.CLK_2_POINT,
				"page_id", PageUtils.getFragmentPageName(this),
				"location", "100点");
		setRechargeNum(100);
	}
	
	@OnClick(R.id.recharge_num_2000)
	void onRechargeNum2000Clicked() {
		PageLogger.logEventWithParamPair(PageEventType.CLK_2_POINT,
				"page_id", PageUtils.getFragmentPageName(this),
				"location", "2000点");
		setRechargeNum(2000);
	}
	
	@OnClick(R.id.recharge_num_500)
	void onRechargeNum500Clicked() {
		PageLogger.logEventWithParamPair(PageEventType.CLK_2_POINT,
				"page_id", PageUtils.getFragmentPageName(this),
				"location", "500点");
		setRechargeNum(500);
	}
	
	@OnClick(R.id.recharge_num_50)
	void onRechargeNum50Clicked() {
		PageLogger.logEventWithParamPair(PageEventType.CLK_2_POINT,
				"page_id", PageUtils.getFragmentPageName(this),
				"location", "50点");
		setRechargeNum(50);
	}
	
	@OnClick(R.id.recharge_num_other)
	void onRechargeNumOtherClicked() {
		PageLogger.logEventWithParamPair(PageEventType.CLK_2_POINT,
				"page_id", PageUtils.getFragmentPageName(this),
				"location", "其他点数");
		// The dialog validates the input before calling the listener, so only accepted amounts
		// reach setRechargeNum.
		InputRechargeNumDialog.newInstance(new InputRechargeNumDialog.OnRechargeNumListener() {
            @Override
            public void onRechargeNum(int rechargeNum) {
                setRechargeNum(rechargeNum);
            }
        }).show(getActivity().getSupportFragmentManager(), "input_recharge_num");
	}
	
	@OnClick(R.id.recharge_type_common_container)
	void onRechargeTypeCommonClicked() {
		PageLogger.logEventWithParamPair(PageEventType.CLK_2_TYPE,
				"page_id", PageUtils.getFragmentPageName(this),
				"location", "1");
	    setRechargeType(new DataStructure.PointType(1));
	}
	
	@OnClick(R.id.recharge_type_consignment_container)
	void onRechargeTypeConsignmentClicked() {
		PageLogger.logEventWithParamPair(PageEventType.CLK_2_TYPE,
				"page_id", PageUtils.getFragmentPageName(this),
				"location", "2");
	    setRechargeType(new DataStructure.PointType(2));
	}
	
	@OnClick(R.id.recharge_type_pro_container)
	void onRechargeTypeProClicked() {
		PageLogger.logEventWithParamPair(PageEventType.CLK_2_TYPE,
				"page_id", PageUtils.getFragmentPageName(this),
				"location", "4");
	    // Choosing type 4 here does not pick a game; confirm will ask for one.
	    setRechargeType(new DataStructure.PointType(4));
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs before the pending result is handled, so a game chosen in the picker below is not
		// reset by this check.
		refreshIfStale();
		DataStructure.ActivityResult result = pendingActivityResult;
		if (result == null) return;
		int requestCode = result.requestCode;
		int resultCode = result.resultCode;
		Intent data = result.data;
		pendingActivityResult = null;
		switch (requestCode) {
		case 1: {
			// Request code 1 comes from pickProduct. The product is saved first because selectGame
			// reads it back from the database.
			String product = data != null ? data.getStringExtra("1") : null;
			if (product != null) {
				getDatabase().setRechargeProduct(product);
				if (gameId == null || !gameId.equals(product)) {
					selectGame(product);
				}
				EventBus.getDefault().post(new ProductChangedEvent(product));
			}
			isPickingProduct = false;
			break;
		}
		case 0: {
			// For code 0, result code 4097 shows a cancellation toast and 4098 shows a toast and
			// refreshes the balance 30 000 ms later. Every code-0 result then reloads the saved
			// account.
			if (resultCode == 4097) {
				MainThreadToast.show(getActivity(), AppBase.getContext().getString(R.string.payment_cancellation));
			} else if (resultCode == 4098) {
				MainThreadToast.show(getActivity(), getString(R.string.if_you_have_paid_successfully_please_wait_patiently_for_the_recharge_to_arrive));
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						refreshBalanceDelayed();
					}
				}, 30000);
			}
			fetchUrsList();
			break;
		}
		// Unknown request codes go to the superclass.
		default: super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@OnClick(R.id.recharge_container)
	void onUrsContainerClicked() {
		PageLogger.logEventWithParam(PageEventType.CLK_2_ACCOUNT,
				"page_id", PageUtils.getFragmentPageName(this));
		// Until an account list has been loaded, a tap starts the account load instead of opening
		// the switcher.
		if (!hasUrsList) {
			accountTask = new LoadAccountTask();
			CommonUtils.executeAsync(accountTask, new Void[0]);
		} else {
			RechargeSwitchUrsFragment fragment = RechargeSwitchUrsFragment.newInstance();
			fragment.setSelectedUrs(ursInfo);
			fragment.setListener(new RechargeSwitchUrsFragment.UrsSelectListener() {
				@Override
				public void onUrsSelected(DataStructure.EncodedEntry urs, DataStructure.CipherPayload owner) {
					// selectUrs loads the balance before the owner and label are updated.
					selectUrs(urs);
					ursOwner = owner;
					mUrsView.setText(urs.value);
				}
			});
			if (DeviceInfo.userInfo != null) {
				// Entries are ordered by stored usage count, highest first.
				fragment.setUrsList(sortUrsByUsage(DeviceInfo.userInfo.entries));
			}
			fragment.show(getActivity().getSupportFragmentManager(), "switch_urs_dialog");
		}
	}


	/**
	 * Fetches the payable game list, hands restart errors to the helper, reports a failure or an
	 * empty list, and otherwise opens SwitchGameFragment. Choosing a game switches to type 4 and
	 * stores the game's id and name.
	 */
	private class LoadGameListTask extends AsyncTask<Void, Void, DataStructure.ResultBuilder<DataStructure.ActivityList>> {
    	private ServerApi cachedHelper;
    	@Override
    	protected DataStructure.ResultBuilder<DataStructure.ActivityList> doInBackground(Void... voids) {
    		cachedHelper = new ServerApi(getActivity(), getDatabase().getServerTimeOffset());
    		return cachedHelper.fetchPayInfo(getDatabase().getDeviceId());
    	}
    	@Override
    	protected void onPostExecute(DataStructure.ResultBuilder<DataStructure.ActivityList> result) {
    		super.onPostExecute(result);
    		if (isUnavailable()) return;
    		dismissProgressDialog2();
    		if (RestartErrorHelper.handleRestartError(getActivity(), result)) return;
    		if (!result.hasValue) {
    			loadingDialog.showMessage(result.message, "确定");
    		} else if (result.value.activities.size() == 0) {
    			loadingDialog.showMessage("暂无可选择的专用点游戏", "确定");
    		} else {
				SwitchGameFragment fragment = new SwitchGameFragment();
		        fragment.setGameData(result.value);
		        fragment.setListener(new SwitchGameFragment.OnGameSelectedListener() {
		            @Override
		            public void onGameSelected(final DataStructure.ActivityList.ActivityEntry entry) {
		            	setRechargeType(new DataStructure.PointType(4));
		            	gameId = entry.productId;
		            	mProGameHintView.setTextColor(getResources().getColor(R.color.brand));
		        		mProGameHintView.setText(entry.productName);
		        		gameSelected = true;
                        // setRechargeType above refreshed the tip before gameId and gameSelected
                        // changed, so it is refreshed again now that they are set.
                        updateTipText();
                        // The detail button is shown only when the entry has both an activity URL
                        // and a name.
                        if (entry.activityUrl != null && entry.activityName != null) {
                        	mProActivityDetailView.setVisibility(View.VISIBLE);
                        	mProActivityDetailView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									DataStructure.PreferenceItem item = new DataStructure.PreferenceItem();
									item.checked = false;
									item.key = entry.activityUrl;
									item.description = entry.activityName;
									WebActivity.startWithShareInfo(getActivity(), item);
								}
							});
                        }
		            }
		        });
		        fragment.show(getActivity().getSupportFragmentManager(), "switch_game_dialog");
    		}
    	}
    	@Override
    	protected void onPreExecute() {
			showProgressDialog("正获取游戏列表……");
    		super.onPreExecute();
    	}
    }

    /**
     * Custom-amount dialog. Both the ok button and the keyboard Done or Enter key check the text
     * with PointsValidator and pass the integer to the listener. setHint and setPrompt must be
     * called before the view is created to take effect.
     */
    public static class InputRechargeNumDialog extends DialogFragment {
        private OnRechargeNumListener listener;
        private String hintText;
        private String promptText;
		private MessageDialog inputHelper;

        public interface OnRechargeNumListener {
            public void onRechargeNum(int rechargeNum);
        }

        @BindView(R.id.recharge_num) protected EditText mRechargeNum;
        @BindView(R.id.prompt) protected TextView mPromptView;

        /**
         * Acts on a Done action or an Enter key-down, and only when the text is not empty. Invalid
         * input shows the error and returns true to consume the event. Valid input calls the
         * listener and closes the dialog only when a listener is set; every other path returns
         * false.
         */
        private void bindEditorAction(EditText editText) {
            editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if( (actionId==EditorInfo.IME_ACTION_DONE ||
                            event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                            && mRechargeNum.getText().toString().equals("") == false )
                    {
                        PointsValidator validator = new PointsValidator();
                        String pointStr = mRechargeNum.getText().toString();
                        if( !validator.validate(pointStr)) {
                            inputHelper.showMessage(validator.getErrorMessage(),"确定");
                            return true;
                        }
                        if( listener != null ) {
                            listener.onRechargeNum(Integer.valueOf(pointStr));
                            dismiss();
                        }
                    }
                return false;
            }
        });
        }
        public static InputRechargeNumDialog newInstance(OnRechargeNumListener listener) {
            InputRechargeNumDialog inputRechargeNumDialog = new InputRechargeNumDialog();
            // The listener is held in a field set by this factory.
            inputRechargeNumDialog.listener = listener;
            return inputRechargeNumDialog;
        }

        public InputRechargeNumDialog setHint(String hint) {
            hintText = hint;
            return this;
        }

        public InputRechargeNumDialog setPrompt(String prompt) {
            promptText = prompt;
            return this;
        }

        @OnClick(R.id.cancel)
        void onCancelClick(View v) {
            dismiss();
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setStyle(STYLE_NO_TITLE, R.style.DialogTheme);
			// Used to show validation errors over the activity.
			inputHelper = new MessageDialog(getActivity());
        }

        @Override
        @SuppressLint("InflateParams")
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Inflated without a parent; the dialog window hosts the view.
            View view = inflater.inflate(R.layout.dialog_input_recharge_num, null);
            ButterKnife.bind(this, view);
            if (hintText != null)
                mRechargeNum.setHint(hintText);
            if (promptText != null)
                mPromptView.setText(promptText);
            // Asks for the soft keyboard to be shown when the dialog window opens.
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            bindEditorAction(mRechargeNum);
            return view;
        }

        @OnClick(R.id.ok)
        void onOkClick(View v) {
            String pointStr = mRechargeNum.getText().toString();
            PointsValidator validator = new PointsValidator();
            if( !validator.validate(pointStr)) {
                inputHelper.showMessage(validator.getErrorMessage(), "确定");
                return;
            }
            if (listener != null) {
                listener.onRechargeNum(Integer.valueOf(pointStr));
            }
            dismiss();
        }
    }

    /**
     * Lists gameData.activities and returns the tapped entry through the listener, then closes.
     * setGameData must be called before the view is created, since onCreateView reads
     * gameData.activities.
     */
    public static class SwitchGameFragment extends DialogFragment {
        public interface OnGameSelectedListener {
            void onGameSelected(DataStructure.ActivityList.ActivityEntry game);
        }

        @BindView(R.id.list) protected ListView mGameListView;
        private DataStructure.ActivityList gameData;
        private OnGameSelectedListener listener;

        /**
         * Returns the salt field of the product's secret record, which is used as the icon URL. It
         * returns null when there are no credentials or no record for the product.
         */
        private String getGameIconUrl(String productId) {
        	if (DeviceInfo.userInfo == null) return null;
        	DataStructure.SecretRecord record = DeviceInfo.userInfo.findSecret(productId);
        	if (record == null) return null;
        	return record.salt;
        }

        /**
         * Fills each row with the product name and loads its icon; the load is skipped when no URL
         * is found.
         */
        ItemAdapter.SimpleViewBinder<DataStructure.ActivityList.ActivityEntry> adapterItemBinder
                = new ItemAdapter.SimpleViewBinder<DataStructure.ActivityList.ActivityEntry>() {

            @Override
            public void bindItem(View convertView, DataStructure.ActivityList.ActivityEntry data) {
                TextView textView = convertView.findViewById(R.id.name);
                ImageView imageView = convertView.findViewById(R.id.icon);
                textView.setText(data.productName);
                String iconUrl = getGameIconUrl(data.productId);
                if (iconUrl != null)
                	ImageLoader.loadImage(getActivity(), imageView, iconUrl);
            }
        };

        public void setGameData(DataStructure.ActivityList gameData) {
            this.gameData = gameData;
        }

        public void setListener(OnGameSelectedListener listener) {
            this.listener = listener;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setStyle(STYLE_NO_TITLE, R.style.DialogTheme);
        }

        @Override
        @SuppressLint("InflateParams")
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.dialog_recharge_switch_game, null);
            ButterKnife.bind(this, view);
            // LoadMoreHelper attaches the list's adapter from the activities list and the item
            // binder above.
            new LoadMoreHelper<>(getActivity(), mGameListView, gameData.activities,
                    R.layout.recharge_switch_game_item, adapterItemBinder);
            return view;
        }

        @OnItemClick(R.id.list)
        protected void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
            // The row position is used directly as the index into gameData.activities.
            if (listener != null) listener.onGameSelected(gameData.activities.get(position));
            dismiss();
        }
    }
}
