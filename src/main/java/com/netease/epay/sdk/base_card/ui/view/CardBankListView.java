/*
 * Shows the list of supported banks with two header rows above it: a collapsing first header and a
 * top bar holding an inner search field, a camera-scan entry, an OCR image and a
 * recommended/synced-cards section. Callers set the listener, then call setOverlayView (which
 * builds the headers and binds the outside views), then setAdapter before any data update. Two
 * search fields, one in the list and one in the overlay, copy text into each other through
 * SearchTextWatcher, and each change is passed to filterData and on to updateListData. The scroll
 * listener collapses the top bar margins, shows or hides the outside fixed header, and moves a
 * floating section letter in step with the sidebar selection. Bank, recommendation and sync clicks
 * go to OnCardBankListViewChangedListener.
 */
package com.netease.epay.sdk.base_card.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.IdentityInfo;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base.view.NetLoadImageView;
import com.netease.epay.sdk.base.view.RoundCornerImage;
import com.netease.epay.sdk.base_card.R;
import com.netease.epay.sdk.base_card.biz.AddCardUtils;
import com.netease.epay.sdk.base_card.model.SupportAllBank;
import com.netease.epay.sdk.base_card.ui.CardBankAdapter;
import com.netease.epay.sdk.base_card.ui.CardBankListAdapter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

public class CardBankListView extends ListView {
    /**
     * Cap on recommended banks shown, both as rows in inflateRecommendView and as icons in
     * updateBankIcons; both methods hard-code three view ids, so a larger value needs matching
     * views in the layout.
     */
    private static final int MAX_SHOW_CARD_NUM = 3;
    private RoundCornerImage bankOcrImage;
    /**
     * Shared by both search fields: the gray edit-text shape while focused, the plain gray
     * container background otherwise.
     */
    private View.OnFocusChangeListener focusChangeListener = (view, hasFocus) -> {
        if (hasFocus) {
            view.setBackground(view.getResources().getDrawable(R.drawable.epaysdk_bg_edittext_gray_shape));
        } else {
            view.setBackground(view.getResources().getDrawable(R.drawable.epaysdk_bg_container_gray));
        }
    };
    /**
     * First list header; its height is the divisor when onScroll scales the top bar margins.
     */
    private View mHeaderView;
    /**
     * Second list header, holding the inner search field, scan entry, OCR image and recommendation
     * section.
     */
    private View mTopBarView;

    private EditText searchTextInside;
    /**
     * Lives in the overlay layout passed to setOverlayView, outside the list, and stays in sync
     * with searchTextInside.
     */
    private EditText searchTextOutside;
    private TextView overLayLetterView;
    private TextView tvInputCardHint;
    private View overLayView;
    private SidebarView sidebarView_main;


    private View noDataView;
    /**
     * Assigned only inside updateRecommendBanks; until then updateListData skips its whole
     * visibility block.
     */
    private View recommendView;

    /**
     * Last isInputOrFilter passed to updateListData; while true, updateLetterOverLayView keeps the
     * letter overlay invisible whatever it is asked.
     */
    private boolean isFilter;
    private boolean showSameIdentityBankCards;

    /**
     * Null until updateRecommendBanks receives a non-null list; a later null argument keeps the
     * stored list.
     */
    private ArrayList<SupportAllBank> recommendBanks;
    private CardBankAdapter mAdapter;
    private OnCardBankListViewChangedListener mOnCardBankListViewChangedListener;

    public CardBankListView(Context context) {
        super(context);
    }

    public CardBankListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardBankListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Hides the keyboard first, then hands the bank and the whole recommended list to the
     * listener; with no listener set only the keyboard is hidden.
     */
    private void onBankClicked(SupportAllBank bank, View v) {
        hideSoftInputMethod();
        if (mOnCardBankListViewChangedListener != null) {
            mOnCardBankListViewChangedListener.jumpToAddBankPage(bank, recommendBanks);
        }
    }

    private void addListViewHeader() {
        initHeaderView();
        initTopBarView();
    }

    /**
     * The broadcast reaches only receivers registered with LocalBroadcastManager in this process
     * for that action; the view itself does no scanning.
     */
    private void startBankCardScan(View v) {
        Intent intent=new Intent("com.netease.epaysdk.scan.bankcard");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    /**
     * Both the keyboard hide and the dialog request happen only when a listener is set.
     */
    private void onSyncOwnedCardsClicked(View v) {
        if (mOnCardBankListViewChangedListener != null){
            hideSoftInputMethod();
            mOnCardBankListViewChangedListener.showSyncOwnedCardsAuthDialog();
        }
    }

    /**
     * Three cases: empty text restores the adapter's current data, using listener.filter() as the
     * mode (false without a listener); text made only of CJK ideographs keeps banks whose name
     * contains it; anything else, such as card digits or Latin letters, leaves the list as it is.
     * For example "工商" keeps banks with that substring, while "6222" changes nothing. The sidebar
     * is reset in every case.
     */
    private void filterData(String filterStr) {
        ArrayList<SupportAllBank> filledData = new ArrayList<>();
        if (TextUtils.isEmpty(filterStr)) {
            // 清空输入
            updateListData(mAdapter.getData(), mOnCardBankListViewChangedListener != null && mOnCardBankListViewChangedListener.filter());
        } else if (filterStr.matches("[\u4e00-\u9fa5]+")) {
            // 筛选银行列表(中文）
            for (SupportAllBank bank : mAdapter.getData()) {
                // Entries indexed "#" are left out of name searches even when their name matches.
                if (bank.bankName.contains(filterStr) && !bank.index.equals("#")) {
                    filledData.add(bank);
                }
            }
            updateListData(filledData, true);
        }
        sidebarView_main.reset();
    }

    /**
     * The section letter is read from the adapter's ViewHolder first-letter TextView; header rows
     * carry no such tag and yield "", so onScroll sees them as having no section.
     */
    private String getViewSection(View view) {
        if (view == null) {
            return "";
        }
        Object tag = view.getTag();
        if (tag instanceof CardBankAdapter.ViewHolder) {
            return ((CardBankAdapter.ViewHolder) tag).tvfirstletter.getText().toString();
        }
        return "";
    }


    private void onRecommendClicked(View v) {
        hideSoftInputMethod();
        if (mOnCardBankListViewChangedListener != null) {
            mOnCardBankListViewChangedListener.jumpToRecommendBankList(recommendBanks);
        }

    }


    private boolean hasRecommendBanks() {
        return recommendBanks != null && !recommendBanks.isEmpty();
    }

    /**
     * Keyboard hiding and focus clearing happen only when the keyboard is active and the context
     * is an Activity; the log line is written either way.
     */
    private void hideSoftInputMethod() {
        boolean active = LogicUtil.isSoftInputActive(getContext());
        if (active && getContext() instanceof Activity) {
            LogicUtil.hideSoftInput((Activity) getContext());
            clearSearchFocus();
        }
        LogUtil.d("CardBankListView", active + " ListView onTouch ACTION_DOWN will hide soft input");
    }

    /**
     * Reads mTopBarView, so it needs initTopBarView to have run. Copies at most the first three
     * banks; each filled slot is made visible, bound through
     * CardBankListAdapter.updateCardBankItem, given a footer divider unless it is last, and opens
     * the add-bank page on click. With five banks, three slots are filled and the first two show
     * dividers; slots past items.size() keep their previous visibility.
     */
    private void inflateRecommendView() {
        List<SupportAllBank> items = new ArrayList<>(recommendBanks.subList(0, Math.min(MAX_SHOW_CARD_NUM, recommendBanks.size())));
        // Sized by MAX_SHOW_CARD_NUM but filled with exactly three ids below.
        View[] mViews = new View[MAX_SHOW_CARD_NUM];
        mViews[0] = mTopBarView.findViewById(R.id.ll_cards_item);
        mViews[1] = mTopBarView.findViewById(R.id.ll_cards_item_2);
        mViews[2] = mTopBarView.findViewById(R.id.ll_cards_item_3);
        if (items.isEmpty()) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            View view = mViews[i];
            SupportAllBank bank = items.get(i);
            view.setVisibility(VISIBLE);
            CardBankListAdapter.ViewHolder holder = new CardBankListAdapter.ViewHolder();
            holder.bankIcon = view.findViewById(R.id.iv_item_cards_icon);
            holder.txtBankName = view.findViewById(R.id.tv_item_cards_card_name);
            holder.txtBankDiscount = view.findViewById(R.id.tv_item_cards_card_discount);
            holder.txtCouponInfo = view.findViewById(R.id.tv_coupon_info);
            holder.txtTip = view.findViewById(R.id.tv_item_cards_card_tip);
            holder.ivNext = view.findViewById(R.id.iv_item_cards_next);
            holder.txtCardAdd = view.findViewById(R.id.tv_item_cards_add);
            holder.dividerFooter = view.findViewById(R.id.v_divier_footer);
            CardBankListAdapter.updateCardBankItem(view, holder, bank);
            holder.dividerFooter.setVisibility(i < items.size() - 1 ? VISIBLE : GONE);
            view.setOnClickListener(v -> onBankClicked(bank, v));
        }
    }

    /**
     * Inflated with attachToRoot false because addHeaderView attaches it.
     */
    private void initHeaderView() {
        mHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.epaysdk_frag_listview_header, this, false);
        addHeaderView(mHeaderView);
    }

    /**
     * The scan view's visibility and click are wired only if the listener is already set, so
     * setOnCardBankListViewChangedListener must come before setOverlayView.
     */
    private void initTopBarView() {
        mTopBarView = LayoutInflater.from(getContext()).inflate(R.layout.epaysdk_frag_listview_inside_fixed_bar, this, false);
        View cameraScan = mTopBarView.findViewById(R.id.ll_camera_scan);
        if (mOnCardBankListViewChangedListener != null) {
            mOnCardBankListViewChangedListener.setScanViewVisible(cameraScan);
            cameraScan.setOnClickListener(v -> startBankCardScan(v));
        }
        searchTextInside = mTopBarView.findViewById(R.id.input_card);
        searchTextInside.setBackground(getResources().getDrawable(R.drawable.epaysdk_bg_container_gray));
        bankOcrImage = mTopBarView.findViewById(R.id.ocr_img);
        bankOcrImage.setRadius(UiUtil.dp2px(getContext(), 2));
        addHeaderView(mTopBarView);
    }

    /**
     * Both fields must exist, so this works only after setOverlayView.
     */
    public void clearSearchFocus() {
        if (searchTextInside.hasFocus()) {
            searchTextInside.clearFocus();
        }
        if (searchTextOutside.hasFocus()) {
            searchTextOutside.clearFocus();
        }
    }

    public View getHeaderView() {
        return mHeaderView;
    }

    /**
     * This overloads rather than overrides ListView.setAdapter, so it runs only when the
     * argument's static type is CardBankAdapter; otherwise mAdapter stays null and filterData,
     * scrollToLetter and updateListData would fail on it.
     */
    public void setAdapter(CardBankAdapter adapter) {
        super.setAdapter(adapter);
        mAdapter = adapter;
    }

    /**
     * Writing to one field fires its watcher, which copies to the other; the equality check in
     * onTextChanged stops the copying from repeating.
     */
    public void setBankCardNumber(String cardNum, String imgUrl) {
        searchTextInside.setText(cardNum);
        searchTextOutside.setText(cardNum);
        AddCardUtils.showOcrIamge(bankOcrImage, imgUrl);
    }

    public void setOnCardBankListViewChangedListener(OnCardBankListViewChangedListener onCardBankListViewChangedListener) {
        mOnCardBankListViewChangedListener = onCardBankListViewChangedListener;
    }

    /**
     * Builds the view: adds both headers, binds the overlay's views, and wires search syncing, the
     * sidebar, touch handling and scrolling. Each call adds two more headers and more watchers, so
     * it is meant to run once.
     */
    public void setOverlayView(View view) {
        addListViewHeader();
        noDataView = view.findViewById(R.id.tv_no_bank);
        tvInputCardHint = view.findViewById(R.id.tv_input_card_hint_outside);
        searchTextOutside = view.findViewById(R.id.et_searchText_outside);
        // Each field's watcher targets the other field, which keeps the two in sync.
        searchTextOutside.addTextChangedListener(new SearchTextWatcher(searchTextInside));
        searchTextOutside.setOnFocusChangeListener(focusChangeListener);
        searchTextInside.addTextChangedListener(new SearchTextWatcher(searchTextOutside));
        searchTextInside.setOnFocusChangeListener(focusChangeListener);
        View dividerSearchView = view.findViewById(R.id.v_divier_footer_search);
        overLayView = view.findViewById(R.id.rl_overlayView);
        overLayLetterView = view.findViewById(R.id.tv_overlayView);
        View headerView = view.findViewById(R.id.fl_outside_fixed);
        sidebarView_main = view.findViewById(R.id.sidebarView_main);
        TextView dialogTextView = view.findViewById(R.id.textView_dialog);
        sidebarView_main.setTextView(dialogTextView);
        sidebarView_main.setOnLetterClickedListener(this::scrollToLetter);
        // ACTION_DOWN hides the keyboard; later moves are checked against their history samples.
        // Returning false leaves the list's own scrolling unchanged.
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View listView, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    hideSoftInputMethod();
                }
                int historySize = event.getHistorySize();
                // The action index is used as the pointer index for both the historical and the
                // current Y.
                int pointerId = event.getActionIndex();
                for (int i = 0; i < historySize; i++) {
                    float historicalY = event.getHistoricalY(pointerId, i);
                    float y = event.getY(pointerId);
                    // A move of more than 10 px upward counts: a sample at 500 with current Y 480
                    // gives -20, and a hide is scheduled 100 ms later. One hide may be posted for
                    // each qualifying sample.
                    if (y - historicalY < -10 && LogicUtil.isSoftInputActive(getContext())) {
                        // 向上滑动且键盘显示时，延时隐藏键盘
                        listView.postDelayed(() -> {
                            if (listView.getContext() instanceof Activity) {
                                LogicUtil.hideSoftInput((Activity) listView.getContext());
                            }
                        }, 100);
                    }
                }
                return false;
            }
        });
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Acts only with at least two children visible; the branches follow
                // firstVisibleItem: 0 means the first header is on screen, 1 the top bar is at the
                // top, and above 1 bank rows fill the top.
                if (visibleItemCount > 1) {
                    final int headerViewHeight = headerView.getHeight();
                    // 滑动标题置顶，隐藏
                    if (firstVisibleItem == 0) {
                        headerView.setVisibility(GONE);
                        int childHeight = view.getChildAt(0).getBottom();
                        int margins = UiUtil.dp2px(getContext(), 16);
                        // Margins shrink with the visible part of the first header: at density 3,
                        // 16dp is 48 px, so with a header height of 300 and a visible bottom of
                        // 150 each side gets 24 px. Integer division truncates.
                        int newMargins = margins * childHeight / mHeaderView.getHeight();
                        // 按滑动距离调整左右margin
                        View innerFixedBar = mTopBarView.findViewById(R.id.rl_inside_fixed);
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) innerFixedBar.getLayoutParams();
                        params.rightMargin = newMargins;
                        params.leftMargin = newMargins;
                        // Posted so the new layout params are applied after the scroll callback
                        // returns.
                        innerFixedBar.post(() -> innerFixedBar.setLayoutParams(params));
                    } else if (firstVisibleItem == 1) {
                        headerView.setVisibility(VISIBLE);
                        final View childAt1 = view.getChildAt(0);
                        final View childAt2 = view.getChildAt(1);
                        String section1 = getViewSection(childAt1);
                        String section2 = getViewSection(childAt2);
                        int top = childAt2.getTop();
                        // When the top two rows belong to different sections, the overlay takes
                        // the second one's letter, but it becomes visible and selects that letter
                        // in the sidebar only once the row's top reaches the bottom of the outside
                        // search divider.
                        if (!section1.equals(section2)) {
                            updateLetter(section2, overLayLetterView);
                            if (top <= dividerSearchView.getBottom()) {
                                updateLetterOverLayView(VISIBLE);
                                sidebarView_main.setSelected(section2);
                            } else {
                                updateLetterOverLayView(INVISIBLE);
                            }
                        }
                    } else if (firstVisibleItem > 1) {
                        headerView.setVisibility(VISIBLE);
                        // Walks adjacent visible pairs to find the first section boundary. With a
                        // header of 200 and an overlay of 40: a boundary top of 150 (at most 160)
                        // shows the new letter unshifted; 180 keeps the old letter and shifts the
                        // overlay by -20 so it appears pushed up; 250 shows the old letter
                        // unshifted.
                        for (int i = 0; i < visibleItemCount - 1; i++) {
                            final View mChildAt1 = view.getChildAt(i);
                            final View mChildAt2 = view.getChildAt(i + 1);
                            String tag1 = getViewSection(mChildAt1);
                            String tag2 = getViewSection(mChildAt2);
                            if (!TextUtils.isEmpty(tag1) && !tag1.equals(tag2)) {
                                updateLetterOverLayView(VISIBLE);
                                int bottom = mChildAt2.getTop();
                                if (bottom <= headerViewHeight - overLayView.getHeight()) {
                                    overLayView.setTranslationY(0);
                                    updateLetter(tag2, overLayLetterView);
                                    sidebarView_main.setSelected(tag2);
                                } else {
                                    if (bottom < headerViewHeight) {
                                        updateLetter(tag1, overLayLetterView);
                                        overLayView.setTranslationY(bottom - headerViewHeight);
                                    } else {
                                        overLayView.setTranslationY(0);
                                        updateLetter(tag1, overLayLetterView);
                                        sidebarView_main.setSelected(tag1);
                                    }
                                }
                                // Only the first boundary found is handled per scroll event.
                                break;
                            }
                        }
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }
        });
    }

    private static void updateLetter(String sectionString, TextView overLayLetterView) {
        overLayLetterView.setText(sectionString);
    }

    /**
     * Positions above zero are moved down one before setSelectionFromTop, whose positions count
     * header rows; position 0 jumps to the very top, headers included.
     */
    private void scrollToLetter(String letter) {
        // 选中字母 索引
        int position = mAdapter.getPositionForSection(letter);
        if (position > 0) {
            position += 1;
        }
        setSelectionFromTop(position, 0);
    }

    /**
     * Read only by updateRecommendBanks, so it takes effect on that method's next call.
     */
    public void setShowSameIdentityBankCards(boolean showSameIdentityBankCards) {
        this.showSameIdentityBankCards = showSameIdentityBankCards;
    }

    private boolean showSyncOwnedCards() {
        return showSameIdentityBankCards;
    }

    /**
     * The sidebar is made visible even if an active filter had hidden it.
     */
    public void updateArrLetters(String[] arrLetters) {
        sidebarView_main.updateArrLetters(arrLetters);
        // 更新字母表时统一置为显示状态
        sidebarView_main.setVisibility(VISIBLE);
    }

    /**
     * The hint is rewritten only when identity info exists and is marked identified, inserting
     * trueNameMask as the cardholder; otherwise the layout's text stays.
     */
    public void updateInputCardHint() {
        if (tvInputCardHint == null) {
            return;
        }
        IdentityInfo identityInfo = BaseData.identityInfo;
        if (identityInfo != null && identityInfo.identified) {
            tvInputCardHint.setText(String.format("输入银行名称或%s的银行卡号", identityInfo.trueNameMask));
        }
    }

    public void updateListData(ArrayList<SupportAllBank> listData, boolean isInputOrFilter) {
        // Stored before updateLetterOverLayView below so that call sees the new mode.
        this.isFilter = isInputOrFilter;
        mAdapter.updateData(listData, isInputOrFilter);
        if (noDataView != null && recommendView != null && sidebarView_main != null) {
            // A null list counts as not empty and hides the no-data view.
            if ((listData != null) && listData.isEmpty()) {
                noDataView.setVisibility(VISIBLE);
            } else {
                noDataView.setVisibility(GONE);
            }
            sidebarView_main.setVisibility(isInputOrFilter ? GONE : VISIBLE);
            updateLetterOverLayView(VISIBLE);
            if (isInputOrFilter) {
                recommendView.setVisibility(GONE);
            } else {
                // Passing null re-renders the section from the stored recommendBanks.
                updateRecommendBanks(null);
            }
        }
    }

    private void updateLetterOverLayView(int visibility) {
        if (isFilter) {
            overLayView.setVisibility(View.INVISIBLE);
        } else {
            overLayView.setVisibility(visibility);
        }
    }

    /**
     * A null argument keeps the stored list. The section shows when banks exist or syncing is
     * enabled. With syncing enabled, the per-bank rows are not inflated, yet the icon strip, arrow
     * and click are still set whenever banks exist. Needs mTopBarView, so it runs only after
     * setOverlayView.
     */
    public void updateRecommendBanks(ArrayList<SupportAllBank> recommendBanks) {
        if (recommendBanks != null) {
            this.recommendBanks = recommendBanks;
        }
        recommendView = mTopBarView.findViewById(R.id.rl_cards_recommend);
        if (hasRecommendBanks() || showSyncOwnedCards()) {
            recommendView.setVisibility(VISIBLE);
            mTopBarView.findViewById(R.id.v_divier_header).setVisibility(VISIBLE);
            mTopBarView.findViewById(R.id.ll_cards_sync).setVisibility(showSyncOwnedCards() ? VISIBLE : GONE);
            if (showSyncOwnedCards()) {
                mTopBarView.findViewById(R.id.ll_cards_sync).setOnClickListener(this::onSyncOwnedCardsClicked);
            } else if (hasRecommendBanks()) {
                inflateRecommendView();
            }
            View rightArrow = recommendView.findViewById(R.id.iv_cards_next);
            if (hasRecommendBanks()) {
                updateBankIcons(recommendView, this.recommendBanks);
                rightArrow.setVisibility(VISIBLE);
                recommendView.setOnClickListener(this::onRecommendClicked);
            } else {
                rightArrow.setVisibility(GONE);
            }
        } else {
            recommendView.setVisibility(GONE);
        }
    }

    /**
     * Walks the three icon slots: the first min(size, 3) show bank icons and the rest are hidden;
     * for example, with two banks, icons 1 and 2 load their URLs and icon 3 is gone.
     */
    private static void updateBankIcons(View parent, ArrayList<SupportAllBank> recommendBanks) {
        int size = recommendBanks.size();
        int itemNum = Math.min(size, MAX_SHOW_CARD_NUM);
        for (int i = 0; i < MAX_SHOW_CARD_NUM; i++) {
            NetLoadImageView icon;
            if (i == 0) {
                icon = parent.findViewById(R.id.iv_item_cards_icon1);
            } else if (i == 1) {
                icon = parent.findViewById(R.id.iv_item_cards_icon2);
            } else {
                icon = parent.findViewById(R.id.iv_item_cards_icon3);
            }
            if (i < itemNum) {
                icon.setVisibility(VISIBLE);
                icon.setImageUrl(recommendBanks.get(i).getIconUrl());
            } else {
                icon.setVisibility(GONE);
            }
        }

    }

    /**
     * filter() picks the list mode when the search is cleared; setScanViewVisible is given the
     * scan view to set its visibility.
     */
    public interface OnCardBankListViewChangedListener {
        boolean filter();
        void setScanViewVisible(View view);
        void showSyncOwnedCardsAuthDialog();

        void jumpToAddBankPage(SupportAllBank bank, ArrayList<SupportAllBank> recommendBanks);

        void jumpToRecommendBankList(ArrayList<SupportAllBank> recommendBanks);
    }

    /**
     * Attached to one field; copies that field's trimmed text into the other field and filters the
     * list.
     */
    public class SearchTextWatcher implements TextWatcher {
        private EditText searchText;

        public SearchTextWatcher(EditText searchText) {
            this.searchText = searchText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String input = s.toString().trim();
            String search = searchText != null ? searchText.getText().toString().trim() : null;
            // The equality check ends the cycle: setText on the other field fires its watcher,
            // which finds equal text and does nothing. The comparison uses trimmed text on both
            // sides.
            if (searchText != null && !input.equals(search)) {
                searchText.setText(input);
                filterData(input);
                // 第一次输入时出发，切换至 searchTextInside
                if (searchText == searchTextInside && input.length() == 1) {
                    if (Character.isDigit(searchTextInside.getText().charAt(0))) {
                        searchTextInside.setRawInputType(InputType.TYPE_CLASS_NUMBER);
                    } else {
                        searchTextInside.setRawInputType(InputType.TYPE_CLASS_TEXT);
                    }
                    searchTextInside.requestFocus();
                    searchTextInside.setSelection(input.length());
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs for whichever field changed: empty text shows the input hint and hides the OCR
            // image, while non-empty text hides the hint.
            if(s.toString().length() == 0){
                tvInputCardHint.setVisibility(VISIBLE);
                if(bankOcrImage != null) {
                    bankOcrImage.setVisibility(View.GONE);
                }
            } else {
                tvInputCardHint.setVisibility(GONE);
            }
        }
    }
}
