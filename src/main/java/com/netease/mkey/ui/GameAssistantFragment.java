/*
 * Shows a game assistant page: a header with the chosen game and account, and a grid of feature
 * tiles for that pair. The view is inflated in a(LayoutInflater, ...) and injected once by
 * initialize(). updateView() then picks one of four header states from
 * AccountManager.accountGroup, the stored account id and gameId. Picker and feature screens report
 * back through a(int, int, Intent), which only records the result; s() later consumes it, updates
 * the game, the account or the feature list, and posts a reload. Feature lists live in a static
 * expiring cache keyed by game and account, and account and feature loading run as TaskRunner
 * tasks that are given this fragment.
 */
package com.netease.mkey.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.netease.mkey.MkeyApp;
import com.netease.mkey.R;
import com.netease.mkey.core.AccountGroup;
import com.netease.mkey.core.AccountInfo;
import com.netease.mkey.core.AccountManager;
import com.netease.mkey.core.ActivityResult;
import com.netease.mkey.core.FeatureClickEvent;
import com.netease.mkey.core.FeatureItem;
import com.netease.mkey.core.GameInfo;
import com.netease.mkey.ui.base.BaseFragment;
import com.netease.mkey.ui.util.Analytics;
import com.netease.mkey.ui.util.LockManager;
import com.netease.mkey.widget.ExpiringCache;
import com.netease.mkey.widget.ImageLoaderHelper;
import com.netease.mkey.widget.PageLifecycle;
import com.netease.mkey.widget.TaskRunner;
import com.netease.ps.widget.ImageLoader;
import com.netease.ps.widget.ItemListAdapter;
import com.netease.ps.widget.ItemRenderer;
import com.netease.ps.widget.ProgressDialog;
import com.netease.ps.widget.ThrottledClickListener;
import com.netease.ps.widget.ThrottledDialogClickListener;

import java.util.ArrayList;

public class GameAssistantFragment extends BaseFragment implements PageLifecycle {

	/**
	 * Codes handed to a(intent, code) with each outgoing intent. s() compares the recorded
	 * requestCode against them to choose its reaction, so each must stay distinct.
	 */
	private static final int REQUEST_PICK_PRODUCT = 1;
	private static final int REQUEST_PICK_BINDING = 2;
	private static final int REQUEST_FUNCTIONS = 3;

	@InjectView(R.id.product_icon)
	protected ImageView mProductIcon;
	@InjectView(R.id.product_icon_container)
	protected View mProductIconContainer;
	@InjectView(R.id.product_name)
	protected TextView mProductNameView;
	@InjectView(R.id.urs)
	protected TextView mUrsView;
	@InjectView(R.id.features)
	protected GridView mFeaturesView;
	@InjectView(R.id.refresh_features)
	protected View mFeaturesRefreshView;
	@InjectView(R.id.features_block)
	protected View mFeaturesBlock;
	@InjectView(R.id.manage_binding)
	protected View mManageBindingView;

	/**
	 * Static, so cached lists outlive this fragment and are shared by every instance. It is
	 * written only by cacheFeatures and read only by getCachedFeatures, both using buildCacheKey.
	 */
	private static ExpiringCache<ArrayList<FeatureItem>> featureCache = new ExpiringCache<ArrayList<FeatureItem>>();
	private View rootView;
	/**
	 * Guards initialize() so setup runs once per inflated view; a(LayoutInflater, ...) resets it
	 * for each new root view.
	 */
	private boolean viewInjected;
	private Handler handler;
	/**
	 * False until the first visible pass has done a full reload. After that, visibility changes
	 * reload only when the selected account differs.
	 */
	private boolean firstLoadDone;
	/**
	 * Latest result recorded by a(int, int, Intent), held until s() handles and clears it. A
	 * second result arriving first replaces the earlier one.
	 */
	private ActivityResult pendingResult;

	ArrayList<FeatureItem> features;
	LruCache<String, Bitmap> bitmapCache;
	ImageLoader imageLoader = MkeyApp.getImageLoader();
	LockManager roleUnbinder;
	AccountInfo selectedBinding;
	/**
	 * Full id of the current game. updateView sets it to null when the account group no longer
	 * lists it, which routes the header to a game-picking state.
	 */
	String gameId;
	ProgressDialog progressDialog;
	AccountTask accountTask;
	FeatureLoadTask featureTask;

	/**
	 * Header state for a group with no current game and no selected account: grey icon, prompt
	 * texts and hidden features. It ends by opening the product picker at once.
	 */
	private void showSelectGamePrompt() {
		mProductIcon.setImageResource(R.drawable.icon_gray);
		mProductNameView.setText("点击左边的图标可更改游戏");
		mUrsView.setText("点击进入帐号管理");

		mProductNameView.setVisibility(View.VISIBLE);
		mUrsView.setVisibility(View.VISIBLE);
		mFeaturesBlock.setVisibility(View.GONE);

		mProductIconContainer
				.setOnClickListener(new ThrottledClickListener() {
					@Override
					protected void onThrottledClick(View v) {
						pickProduct();
					}
				});
		mManageBindingView.setOnClickListener(new ThrottledClickListener() {
			@Override
			protected void onThrottledClick(View v) {
				openBindingManagement();
			}
		});

		pickProduct();
	}

	/**
	 * Same layout as showSelectGamePrompt but shows the selected account's urs. selectedBinding
	 * must be non-null here, which updateView checks before choosing this state.
	 */
	private void showRoleOnlyState() {
		mProductIcon.setImageResource(R.drawable.icon_gray);
		mProductNameView.setText("点击左边的图标可更改游戏");
		mUrsView.setText(selectedBinding.urs);

		mProductNameView.setVisibility(View.VISIBLE);
		mUrsView.setVisibility(View.VISIBLE);
		mFeaturesBlock.setVisibility(View.GONE);

		mProductIconContainer
				.setOnClickListener(new ThrottledClickListener() {
					@Override
					protected void onThrottledClick(View v) {
						pickProduct();
					}
				});
		mManageBindingView.setOnClickListener(new ThrottledClickListener() {
			@Override
			protected void onThrottledClick(View v) {
				openBindingManagement();
			}
		});

		pickProduct();
	}

	/**
	 * Chooses the product the picker opens on, trying in order the current gameId, the stored
	 * default product id and the first listed product. For example, with gameId null and a default
	 * id not in the group, the first entry of products is sent as extra "2". A missing or empty
	 * product list stops early with a toast.
	 */
	final void pickProduct() {
		AccountGroup binding = AccountManager.accountGroup;
		if (binding == null || binding.products == null || binding.products.size() == 0) {
			showToast("无法切换产品，请稍后再试！");
			return;
		}

		Intent intent = new Intent(k(), PickProductActivity.class);
		intent.putExtra("1", AccountManager.accountGroup.products);

		GameInfo product = null;
		if (gameId != null) {
			product = binding.findProduct(gameId);
		}
		if (product == null) {
			String defaultProductId = getDataStore().getDefaultProductId();
			if (defaultProductId != null) {
				product = binding.findProduct(defaultProductId);
			}
		}
		if (product == null && binding.products.size() != 0) {
			product = binding.products.get(0);
		}
		if (product == null) {
			showToast("暂时没有支持的游戏，请稍后再试！");
			return;
		}

		intent.putExtra("2", product.fullId);
		// This request code routes the picker's answer to the REQUEST_PICK_PRODUCT branch of s().
		a(intent, REQUEST_PICK_PRODUCT);
	}

	/**
	 * Sends the current account as extra "2" and the whole group as extra "1" with action
	 * "repick". On RESULT_OK, s() reads a replacement group and account back from the same keys.
	 */
	final void openBindingManagement() {
		Intent intent = new Intent(k(), BindingManagementActivity.class);
		Bundle b = new Bundle();
		b.putSerializable("2",
				selectedBinding);
		b.putSerializable("1",
				AccountManager.accountGroup);
		intent.putExtras(b);
		intent.setAction("repick");

		a(intent, REQUEST_PICK_BINDING);
	}

	/**
	 * Refuses when no account is selected or getOtpToken returns null. After confirmation, an
	 * account of type 1 is kicked through KickRoleTask. Any other type goes through
	 * roleUnbinder.requestKick, with an UnbindCallback built from this fragment and the current
	 * gameId.
	 */
	final void confirmKickRole() {
		if (selectedBinding == null || getDataStore().getOtpToken() == null) {
			DialogHelper.showMessage("您的将军令已失效，不能使用角色下线的功能", "返回");
			return;
		}

		String productName = AccountManager.accountGroup.findProduct(gameId).name;
		DialogHelper
				.showConfirm(String
						.format("是否要将通行证 %s 下的《%s》角色下线？",
								selectedBinding.urs, productName),

						"确定", new ThrottledDialogClickListener() {
							@Override
							protected void onThrottledClick(DialogInterface dialog, int which) {
								if (selectedBinding.type == 1) {
									KickRoleTask task = new KickRoleTask(
											GameAssistantFragment.this, gameId);
									task.execute(new Void[0]);
								} else {
									roleUnbinder
											.requestKick(selectedBinding.id,
													selectedBinding.urs,
													new UnbindCallback(
															GameAssistantFragment.this,
															gameId));
								}
							}
						}, "取消", null, true);
	}

	/**
	 * The task is kept in accountTask and is given this fragment, so its outcome is tied to this
	 * instance.
	 */
	final void loadAccount() {
		accountTask = new AccountTask(this);
		TaskRunner.execute(accountTask, new Void[0]);
	}

	/**
	 * Clearing the field makes repeated calls do nothing, and lets showProgress create a fresh
	 * dialog.
	 */
	final void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.b();
			progressDialog = null;
		}
	}

	/**
	 * invalidateViews makes the grid draw its tiles again, so itemRenderer rereads the new-feature
	 * flags after one is marked seen.
	 */
	final void refreshFeatureGrid() {
		if (mFeaturesView != null) {
			mFeaturesView.invalidateViews();
		}
		((NtSecActivity)k()).updateSafetyIndicator();
	}

	final void reload() {
		updateView(false);
	}

	/**
	 * One-time setup after the view exists. It injects the fields through ButterKnife, reads the
	 * current game id from the data store and creates the handler that s() posts reloads to. It
	 * then shows the no-binding state quietly, so nothing loads yet. Whichever of the delayed
	 * runnable, onVisibilityChanged or s() reaches it first does the work; viewInjected makes
	 * later calls do nothing.
	 */
	final void initialize() {
		if (!b()) {
			if (!viewInjected) {
				viewInjected = true;
				ButterKnife.inject(this, rootView);
				gameId = getDataStore().getCurrentGameId();
				handler = new Handler();
				roleUnbinder = new LockManager(k());
				showNoBindingState(true);
				firstLoadDone = false;
			}
		}
	}

	/**
	 * Needs a selected account. The game lock screen receives the account, the game id and the
	 * clicked item, and reports back under REQUEST_FUNCTIONS.
	 */
	private void openGameLock(FeatureItem item) {
		if(selectedBinding == null){
			DialogHelper.showMessage("请先绑定帐号!", "确定");
			return;
		}
		Intent intent = new Intent(k(),GameLockActivity.class);
		intent.putExtra("0", selectedBinding);
		intent.putExtra("1", gameId);
		intent.putExtra("2", item);
		a(intent, REQUEST_FUNCTIONS);
	}

	/**
	 * Builds an ItemListAdapter from the grid, the given list and itemRenderer, and sets the click
	 * handler. Each call also replaces bitmapCache with a new empty cache.
	 */
	private void showFeatures(ArrayList<FeatureItem> features) {
		new ItemListAdapter<FeatureItem>(k(), mFeaturesView, features,
				R.layout.game_assistant_item, itemRenderer);
		mFeaturesView.setOnItemClickListener(itemClickListener);

		// Icon cache sized to a sixteenth of the heap, measured in kilobytes
		int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		// For example, a 64 MB heap gives 65536 KB, so the cache holds up to 4096 KB of bitmaps.
		int cacheSize = maxMemory / 16;
		bitmapCache = new LruCache<String, Bitmap>(cacheSize) {
			@SuppressLint("NewApi")
			@Override
			protected int sizeOf(String key, Bitmap value) {
				int bytes;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					bytes = value.getAllocationByteCount();
				} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
					bytes = value.getByteCount();
				} else {
					bytes = value.getWidth() * value.getHeight() * 4;
				}
				return bytes / 1024;
			}
		};
	}

	private final ItemRenderer<FeatureItem> itemRenderer = new ItemRenderer<FeatureItem>() {
		@Override
		public void render(View view, FeatureItem item) {
			ImageView icon = (ImageView) view.findViewById(R.id.icon);
			ImageView newIndicator = (ImageView) view
					.findViewById(R.id.new_indicator);
			TextView name = (TextView) view.findViewById(R.id.name);
			name.setText(item.name);

			// INVISIBLE rather than GONE keeps the indicator's space, so tile layout stays the
			// same whether or not a feature is new.
			if (getDataStore().isFeatureNew(item.id, gameId)) {
				newIndicator.setVisibility(View.VISIBLE);
			} else {
				newIndicator.setVisibility(View.INVISIBLE);
			}

			// A cached icon is shown directly. Otherwise imageLoader fetches the URL, scaled to
			// the grid icon dimension.
			Bitmap bitmap = bitmapCache.get(item.iconUrl);
			if (bitmap != null) {
				icon.setImageBitmap(bitmap);
			} else {
				int iconSize = l().getDimensionPixelSize(
						R.dimen.grid_view_icon_size);
				imageLoader.loadImage(icon, item.iconUrl, iconSize, iconSize, null, false,
						null, k());
			}
		}
	};

	/**
	 * Finds the clicked tile by position in the features field, logs the click, and clears its new
	 * flag by storing the feature's current version as seen. It then redraws the grid. Type 1
	 * opens the web screen; type 2 dispatches by id to the alarm screen, the kick confirmation or
	 * the game lock. Any other type or id does nothing.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			final FeatureItem item = features.get(position);
			Analytics.track(new FeatureClickEvent(gameId, item.id));

			if (getDataStore().isFeatureNew(item.id, gameId)) {
				int value = getDataStore().getFeatureVersion(item.id, gameId);
				getDataStore().markFeatureSeen(item.id, value);
			}
			refreshFeatureGrid();
			if(item.type == 1){
				Intent intent = new Intent(k(),GameAssistantWebActivity.class);
				Bundle b = new Bundle();
				// Key "2" carries the account and "1" the product, with the clicked item as "3";
				// the alarm branch below uses the same keys.
				b.putSerializable("2", selectedBinding);
				b.putSerializable("1", AccountManager.accountGroup.findProduct(gameId));
				b.putSerializable("3", item);
				intent.putExtras(b);
				a(intent, REQUEST_FUNCTIONS);
			}else if(item.type == 2){
				if(item.id.equals("clock")){
					Intent intent = new Intent(k(),GameAssistantAlarmActivity.class);
					Bundle b = new Bundle();
					b.putSerializable("2", selectedBinding);
					b.putSerializable("1", AccountManager.accountGroup.findProduct(gameId));
					b.putSerializable("3", item);
					intent.putExtras(b);
					a(intent, REQUEST_FUNCTIONS);
				}else if(item.id.equals("kick")){
					confirmKickRole();	
				}else if(item.id.equals("gamelock")){
					openGameLock(item);
				}
			}
		}
	};

	/**
	 * The task is remembered in featureTask; ursId is null when no account is selected.
	 */
	private void loadFeatures(String ursId, String gameId) {
		featureTask = new FeatureLoadTask(this, ursId, gameId);
		TaskRunner.execute(featureTask, new Void[0]);
	}

	/**
	 * Stores a loaded list with its contentAge under the game-and-account key, where
	 * getCachedFeatures finds it later.
	 */
	static void cacheFeatures(String ursId, String gameId,
			ArrayList<FeatureItem> features, long contentAge) {
		String cacheKey = buildCacheKey(gameId, ursId);
		featureCache.put(cacheKey, features, contentAge);
	}

	/**
	 * No group or an expired binding gives the no-binding state. Otherwise the stored account id
	 * is looked up, and gameId is dropped if the group lacks it. For example, a gameId the group
	 * no longer lists becomes null, and the header then asks for a game, showing the account's urs
	 * if one is selected. Only a valid gameId leads to the bound state, with quiet passed on.
	 */
	private void updateView(boolean quiet) {
		AccountGroup binding = AccountManager.accountGroup;
		if (binding == null || getDataStore().isBindingExpired()) {
			showNoBindingState(quiet);
		} else {
			selectedBinding = binding.findAccount(getDataStore().getSelectedUrsId());
			if (binding.findProduct(gameId) == null) {
				gameId = null;
			}

			if (gameId == null) {
				if (selectedBinding == null) {
					showSelectGamePrompt();
				} else {
					showRoleOnlyState();
				}
				return;
			}

			showBoundState(quiet);
		}

	}

	// Feature lists are cached per game and account
	private static final String buildCacheKey(String gameId, String ursId) {
		// String concatenation turns a null id into the text null, so game g1 with no account
		// gives the key "g1 null".
		return gameId + " " + ursId;
	}

	/**
	 * Inflates a new root and marks it uninjected. Setup is posted one second later on a new
	 * Handler, unless onVisibilityChanged or s() run initialize sooner.
	 */
	@Override
	public View a(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.game_assistant, container, false);
		viewInjected = false;
		
		new Handler().postDelayed(new Runnable() {
			public void run() {
				initialize();
			}
		}, 1000);
		return rootView;
	}

	/**
	 * Cancelling clears the field and redraws the view quietly, so the cancel starts no account or
	 * feature load.
	 */
	private void showProgress(String message) {
		progressDialog = ProgressDialog.newInstance(R.layout.progress_dialog,
				R.id.text, message, R.style.DialogTheme, true);
		progressDialog.b(m(), "progress_dialog");
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				progressDialog = null;
				updateView(true);
			}
		});
	}

	/**
	 * Only records the result. s() acts on it later, after running initialize so the views and
	 * handler exist.
	 */
	@Override
	public void a(int requestCode, int resultCode, Intent data) {
		pendingResult = new ActivityResult(requestCode, resultCode, data);
		super.a(requestCode, resultCode, data);
	}

	/**
	 * The first visible pass always reloads. After that, a missing group reloads; otherwise the
	 * stored account is looked up again. The page reloads when the old or new account is missing
	 * or their ids differ. For example, old id a and new id a skip the reload and keep the shown
	 * features.
	 */
	@Override
	public void onVisibilityChanged(boolean visible) {
		if (visible) {
			initialize();
			if (!firstLoadDone) {
				reload();
				firstLoadDone = true;
				return;
			}

			AccountInfo oldSelectedBinding = this.selectedBinding;
			AccountGroup binding = AccountManager.accountGroup;
			if (binding == null) {
				reload();
				return;
			}

			this.selectedBinding = binding.findAccount(getDataStore().getSelectedUrsId());
			if (this.selectedBinding == null || oldSelectedBinding == null
					|| !this.selectedBinding.id.equals(oldSelectedBinding.id))
				reload();
		}
	}

	/**
	 * Clears pendingResult before acting on it, so each recorded result is handled at most once.
	 */
	@Override
	public void s() {
		super.s();

		if (pendingResult != null) {
			initialize();

			int requestCode = pendingResult.requestCode;
			int resultCode = pendingResult.resultCode;
			Intent data = pendingResult.data;
			pendingResult = null;

			if (requestCode == REQUEST_PICK_PRODUCT) {
				// A cancelled pick keeps the current game and only shows a toast, whose wording
				// depends on whether a game was already set.
				if (resultCode != Activity.RESULT_OK) {
					if (gameId != null) {
						showToast("您未选定游戏");
					} else {
						showToast("您未选定游戏，请重新选取");
					}
					return;
				}

				String fullGameId = data
						.getStringExtra("1");
				if (fullGameId != null) {
					String oldGameId = gameId;
					gameId = fullGameId;
					// Any change of game drops the loaded list, so the reload fetches features for
					// the new game.
					if (gameId == null || oldGameId == null
							|| !gameId.equals(oldGameId)) {
						features = null;
					}

					getDataStore().setCurrentGameId(gameId);
					// A zero delay still runs the reload after the current message finishes, while
					// the grid refresh below happens at once.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							reload();
						}
					}, 0);

					refreshFeatureGrid();
				}
			} else if (requestCode == REQUEST_PICK_BINDING) {
				if (resultCode == Activity.RESULT_OK) {
					// The returned group replaces the shared AccountManager.accountGroup, which
					// this class reads throughout.
					AccountManager.accountGroup = (AccountGroup) data
							.getSerializableExtra("1");
					AccountInfo oldSelectedBinding = selectedBinding;
					selectedBinding = (AccountInfo) data
							.getSerializableExtra("2");
					if (selectedBinding != null)
						getDataStore().setSelectedAccount(selectedBinding.getAccountKey());

					// The empty branch keeps features when the account did not change: both null,
					// or both with the same id. Since && binds tighter than ||, old id a with new
					// id b, or old null with new a, falls to the else and drops the features.
					if (selectedBinding != null
							&& oldSelectedBinding != null
							&& selectedBinding.id
									.equals(oldSelectedBinding.id)
							|| (selectedBinding == null && oldSelectedBinding == null)) {
					} else {
						features = null;
					}
					
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							reload();
						}
					}, 0);
				}
			} else if(requestCode == REQUEST_FUNCTIONS){
				// Any return from a feature screen refreshes the grid and safety indicator; a
				// result code of 1 goes straight into account management.
				refreshFeatureGrid();
				if(resultCode == 1){
					openBindingManagement();	
				}				
			}
		}
	}

	/**
	 * Needs gameId to name a product in the group, which updateView ensures. Without a loaded
	 * list, the grid is hidden: quiet shows the refresh control, and otherwise loading starts at
	 * once. With a list, the grid is shown through showFeatures.
	 */
	private void showBoundState(boolean quiet) {
		GameInfo product = AccountManager.accountGroup.findProduct(gameId);
		if (selectedBinding != null) {
			mUrsView.setText(selectedBinding.urs);
		} else {
			mUrsView.setText("点击进入帐号管理");
		}
		mProductNameView.setText(product.name);

		mProductNameView.setVisibility(View.VISIBLE);
		mUrsView.setVisibility(View.VISIBLE);

		int iconSize = l().getDimensionPixelSize(R.dimen.grid_view_icon_size);
		ImageLoaderHelper
				.loadIcon(imageLoader, k(), mProductIcon, product.iconUrl, iconSize);
		mProductIconContainer
				.setOnClickListener(new ThrottledClickListener() {
					@Override
					protected void onThrottledClick(View v) {
						pickProduct();
					}
				});
		mManageBindingView.setOnClickListener(new ThrottledClickListener() {
			@Override
			protected void onThrottledClick(View v) {
				openBindingManagement();
			}
		});

		mFeaturesBlock.setVisibility(View.VISIBLE);
		if (features == null) {
			mFeaturesView.setVisibility(View.GONE);
			mFeaturesRefreshView.setVisibility(View.GONE);
			mFeaturesRefreshView
					.setOnClickListener(new ThrottledClickListener() {
						@Override
						protected void onThrottledClick(View v) {
							// Reads selectedBinding when clicked, not when the listener is made,
							// so a later account change is used.
							String ursId = selectedBinding != null ? selectedBinding.id
									: null;
							loadFeatures(ursId, gameId);
						}
					});

			String ursId = null;
			if (selectedBinding != null)
				ursId = selectedBinding.id;
			if (quiet) {
				mFeaturesRefreshView.setVisibility(View.VISIBLE);
				return;
			}

			loadFeatures(ursId, gameId);
		} else {
			mFeaturesView.setVisibility(View.VISIBLE);
			mFeaturesRefreshView.setVisibility(View.GONE);

			showFeatures(features);
		}
	}

	/**
	 * Both header controls retry the account load. quiet skips the immediate load, which lets
	 * initialize show this state without starting a task.
	 */
	private void showNoBindingState(boolean quiet) {
		mProductIcon.setImageResource(R.drawable.icon_gray);
		mProductNameView.setVisibility(View.INVISIBLE);
		mUrsView.setText("无帐号信息，点击刷新");

		mFeaturesBlock.setVisibility(View.GONE);

		mProductIconContainer
				.setOnClickListener(new ThrottledClickListener() {
					@Override
					protected void onThrottledClick(View v) {
						loadAccount();
					}
				});
		mManageBindingView.setOnClickListener(new ThrottledClickListener() {
			@Override
			protected void onThrottledClick(View v) {
				loadAccount();
			}
		});
		if (!quiet)
			loadAccount();
	}

	/**
	 * Looks up the same key cacheFeatures builds. The parameters come account first, but the key
	 * puts the game first.
	 */
	static ArrayList<FeatureItem> getCachedFeatures(String ursId, String gameId) {
		String cacheKey = buildCacheKey(gameId, ursId);
		return featureCache.get(cacheKey);
	}
}
