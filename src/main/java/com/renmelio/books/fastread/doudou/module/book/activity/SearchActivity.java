/*
 * Runs the book search screen, switching between four panels: hot searches with history, fuzzy
 * suggestions while typing, the result fragment, and a screening (filter) panel. Typing goes
 * through handleInput, which picks the panel. Submitting goes through doSearch or onItemClcik,
 * which hand the keyword to the registered CallBack. The label of the search button doubles as
 * state: while it reads "搜索" a click searches, otherwise it opens screening. The four screening
 * positions are shared with the result fragment: they are cleared on each new search and replaced
 * when the screening panel is confirmed.
 */
package com.renmelio.books.fastread.doudou.module.book.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.gyf.barlibrary.ImmersionBar;
import com.renmelio.books.fastread.doudou.R;
import com.renmelio.books.fastread.doudou.module.book.fragment.SearchResultFragment;
import com.renmelio.books.fastread.doudou.module.book.view.AdSearchHotAndHistoryLayout;
import com.renmelio.books.fastread.doudou.module.book.view.AdSearchScreeningLayout;
import com.renmelio.books.fastread.doudou.module.book.view.AdSearchVagueListLayout;
import com.renmelio.books.fastread.doudou.module.book.view.IHotSearchKeyCallback;
import com.renmelio.books.fastread.doudou.module.book.view.IItemClickCallback;
import com.renmelio.books.fastread.doudou.module.book.view.IScreeningCallback;
import com.renmelio.common.fastread.doudou.base.baseui.SlideUpFragmentContainerActivity;
import com.renmelio.common.fastread.doudou.common.business.ad.presenter.AdPresenter;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVUserManager;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;
import com.renmelio.common.fastread.doudou.common.util.ToastUtil;
import com.renmelio.common.fastread.doudou.common.util.Utils;

/**
 * @description: 搜索
 */
@Route(path = "/book/search")
public class SearchActivity extends SlideUpFragmentContainerActivity implements View.OnClickListener, IHotSearchKeyCallback, IItemClickCallback, IScreeningCallback {

	/**
	 * The handlers below toggle these panels together with DisplayUtils.visible/gone, so normally
	 * only one of them is showing at a time.
	 */
	RelativeLayout mSearchContainer;
	AdSearchHotAndHistoryLayout mHotAndHistoryContainer;
	AdSearchVagueListLayout mVagueListContainer;
	FrameLayout mFragmentContainer;
	AdSearchScreeningLayout mSearchScreeningContainer;

	EditText mEditInfo;
	TextView mSearch;
	ImageView mDel;
	/**
	 * Set just before a programmatic setText so the TextWatcher's next handleInput call returns
	 * early instead of reopening the suggestion list.
	 */
	boolean mClick;
	SearchResultFragment mFragment;

	/**
	 * Selected index in each screening group; 0 is the starting choice. They are passed back to
	 * the screening layout so its previous picks are preselected.
	 */
	int mStatusPosition = 0;		//状态
	int mWordCountPosition = 0;		//字数
	int mCategoryPosition = 0;		//分类（免费）
	int mMoneyCategoryPosition = 0;		//分类（收费）

	/**
	 * Receives search requests from this screen. The type argument is null for typed searches and
	 * carries the list type for clicks from the hot, history or suggestion lists.
	 */
	public interface CallBack {
		void doSearch(String text, String type);

		void clearInput();

		void onVagueNoData();
	}

	CallBack mCallBack;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_layout);
		ImmersionBar.with(this).keyboardEnable(false);
		mSearchContainer = findViewById(R.id.search_container);
		mHotAndHistoryContainer = findViewById(R.id.hot_and_history_container);
		mVagueListContainer = findViewById(R.id.vague_list_container);
		mSearchScreeningContainer = findViewById(R.id.search_screening_container);
		mEditInfo = findViewById(R.id.edit_info);
		mSearch = findViewById(R.id.search);
		mDel = findViewById(R.id.del);
		mFragmentContainer = findViewById(R.id.search_fragment_container);
		DisplayUtils.setOnClickListener(this, this, R.id.search, R.id.del, R.id.back);

		// Kept in a field because screening reset and onSure call the result fragment directly
		// rather than going through CallBack.
		mFragment = SearchResultFragment.newInstance();
		showFragment(mFragment, "search");
		setContainerPadding(0);

		View view = getBackBtn();
		// The base class back button is hidden; this layout's own R.id.back view is wired to
		// finish() in onClick.
		if (view != null) view.setVisibility(View.INVISIBLE);

		init();
	}

	private void init() {
		mEditInfo.setOnEditorActionListener((textView, i, keyEvent) -> {
			// The keyboard's search action submits exactly like the search button; returning true
			// consumes it.
			if (i == EditorInfo.IME_ACTION_SEARCH) {
				doSearch();
				return true;
			}
			return false;
		});

		mEditInfo.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs for every edit, including setText calls made by this class, which is why
				// mClick exists.
				handleInput();
			}
		});

		mHotAndHistoryContainer.setCallback(this);
		mHotAndHistoryContainer.setHotSearchCallback(this);
		mVagueListContainer.setCallback(this);

		//刷新热门搜索 和猜你喜欢
		mHotAndHistoryContainer.hotRefresh();
		mHotAndHistoryContainer.youLikeRefresh();

		mEditInfo.setOnFocusChangeListener((view, hasFocus) -> {
			Log.d("focus", "hasFocus" + hasFocus);
		});
		MMKVUserManager.getInstance().saveFromType(0);
		AdPresenter.pvuvStaticsByStringLoginStatus(R.string.YM_POSITION9);
		AdPresenter.pvuvStaticsByStringLoginStatus(R.string.GYM_POSITION6);

	}


	private void doSearch() {

		// Runs before the empty-input check, so even the toast path clears the screening choices.
		reSetScreeningConditions();

		String key = mEditInfo.getText().toString();
		// Whitespace-only input falls back to the hint set by onHotSearchKey, e.g. text "  " with
		// hint "X" searches for "X"; with no hint the user is asked for a book name.
		if (TextUtils.isEmpty(key.trim())) {
			if (TextUtils.isEmpty(mEditInfo.getHint())) {
				ToastUtil.showMessage(this, "请输入书名");
				return;
			}
			key = mEditInfo.getHint().toString();
		}
		DisplayUtils.visible(mFragmentContainer);
		DisplayUtils.gone(mHotAndHistoryContainer, mVagueListContainer);
		Utils.hideSoftKeyboard(this);
		SearchActivity.this.mEditInfo.clearFocus();
		// CallBack is optional here: without one, the panels switch and history is recorded but no
		// search is issued.
		if (mCallBack != null) {
			mCallBack.clearInput();
			mCallBack.doSearch(key, null);
		}
		mEditInfo.clearFocus();
		mHotAndHistoryContainer.handleSearchHistory(key);
	}

	private void doScreening() {
		// Empty label means the next search-button click will not match "搜索" and will go to
		// doScreening again.
		mSearch.setText("");
		DisplayUtils.gone(mFragmentContainer, mVagueListContainer);
		DisplayUtils.visible(mSearchScreeningContainer);
		mSearchScreeningContainer.initData(mStatusPosition, mWordCountPosition, mCategoryPosition, mMoneyCategoryPosition);
		mSearchScreeningContainer.setCallback(this);
	}

	private void handleInput() {
		// Consumes the flag once, so only the setText that immediately follows setting it is
		// ignored.
		if (mClick) {
			mClick = false;
			return;
		}
		String key = mEditInfo.getText().toString().trim();
		// Cleared input returns to hot and history and tells the callback to drop its results.
		// Non-empty input shows the suggestion list for the trimmed keyword.
		if (TextUtils.isEmpty(key)) {
			mVagueListContainer.refreshByKeyword(key);
			mSearch.setText("搜索");
			DisplayUtils.gone(mFragmentContainer, mDel, mVagueListContainer);
			DisplayUtils.visible(mHotAndHistoryContainer);
			if (mCallBack != null) mCallBack.clearInput();
		} else {
			DisplayUtils.visible(mDel, mVagueListContainer);
			mSearch.setText("搜索");
			DisplayUtils.gone(mHotAndHistoryContainer, mFragmentContainer, mSearchScreeningContainer);
			mVagueListContainer.refreshByKeyword(key);
		}
	}

	public void setCallBack(CallBack callBack) {
		mCallBack = callBack;
	}

	/**
	 * The label set here decides what the next search-button click does in onClick.
	 */
	public void setSearchState(boolean hasResult) {
		mSearch.setText(hasResult ? "筛选" : "搜索");
	}

	@Override
	public int getContentId() {
		return R.id.search_fragment_container;
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.back) {
			finish();
		} else if (id == R.id.search) {
			// The label is compared as text, so any other label, including the empty one set by
			// doScreening, opens screening.
			if (TextUtils.equals(mSearch.getText().toString(), "搜索")) {
				doSearch();
			} else {
				doScreening();
			}
		} else if (id == R.id.del) {
			Utils.hideSoftKeyboard(this);
			mEditInfo.setText("");
			mSearch.setText("搜索");
			// Only when results were showing, so the callback is told to clear them; the setText
			// above already ran handleInput.
			if (mFragmentContainer.getVisibility() == View.VISIBLE)
				clearInput();
			DisplayUtils.gone(mFragmentContainer, mVagueListContainer, mDel, mSearchScreeningContainer);
			DisplayUtils.visible(mHotAndHistoryContainer);
		}
	}


	@Override
	public void onItemClcik(String text, String listType) {
		Utils.hideSoftKeyboard(this);
		DisplayUtils.visible(mFragmentContainer,mDel);
		DisplayUtils.gone(mHotAndHistoryContainer,mVagueListContainer);
		// Must be set before setText so handleInput skips this change and does not replace the
		// results with suggestions.
		mClick = true;
		mEditInfo.setText(text);
		mEditInfo.setSelection(text.length());
		mHotAndHistoryContainer.handleSearchHistory(text);

		reSetScreeningConditions();

		// Assumes setCallBack has already been called, since mCallBack is used here without a null
		// check.
		mCallBack.doSearch(text, listType);
	}

	private void reSetScreeningConditions() {
		mStatusPosition = 0;		//状态
		mWordCountPosition = 0;		//字数
		mCategoryPosition = 0;		//分类（免费）
		mMoneyCategoryPosition = 0;		//分类（收费）
		mFragment.reSetScreeningConditions();
	}

	@Override
	public void onVagueListNoData() {
		DisplayUtils.visible(mFragmentContainer, mDel);
		DisplayUtils.gone(mHotAndHistoryContainer, mVagueListContainer);
		mCallBack.onVagueNoData();
	}

	private void clearInput() {

		if (TextUtils.isEmpty(mEditInfo.getText().toString().trim())) {
			DisplayUtils.gone(mFragmentContainer, mDel, mVagueListContainer);
			DisplayUtils.visible(mHotAndHistoryContainer);
			if (mCallBack != null) mCallBack.clearInput();
		}
	}

	@Override
	public void onHotSearchKey(@NonNull String key) {
		// The hot keyword becomes the hint, which doSearch uses when the input is blank.
		mEditInfo.setHint(key);
	}

	@Override
	public void onSure(int status, int wordCount, int category, int moneyCategory) {
		mStatusPosition = status;		//状态
		mWordCountPosition = wordCount;		//字数
		mCategoryPosition = category;		//分类（免费）
		mMoneyCategoryPosition = moneyCategory;		//分类（收费）

		mSearch.setText("筛选");
		DisplayUtils.visible(mFragmentContainer);
		DisplayUtils.gone(mSearchScreeningContainer);

		mFragment.onScreening(mStatusPosition, mWordCountPosition, mCategoryPosition, mMoneyCategoryPosition);
	}

	@Override
	public void onCancel() {
		// Cancel keeps the previously stored positions and just returns to the results.
		mSearch.setText("筛选");
		DisplayUtils.visible(mFragmentContainer);
		DisplayUtils.gone(mSearchScreeningContainer);
	}


	@Override
	protected void onResume() {
		super.onResume();
	}

	public boolean getFragmentContainerVisible() {
		return DisplayUtils.isVisible(mFragmentContainer);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Utils.hideSoftKeyboard(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with text present clears the field and returns to hot and history, consuming the
		// key; back with an empty field closes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (mEditInfo.getText().toString().length() > 0) {
				mEditInfo.setText("");
				mEditInfo.clearFocus();

				DisplayUtils.gone(mFragmentContainer, mVagueListContainer, mSearchScreeningContainer);
				DisplayUtils.visible(mHotAndHistoryContainer);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
