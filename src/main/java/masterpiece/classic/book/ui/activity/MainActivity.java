/*
 * Shows the reader's home screen: a title bar with bookmark, settings and bookstore buttons, a
 * scrolling book list with a header row, and a bottom ad slot. On a fresh creation it raises the
 * stored launch count. It then uses that count to decide whether to open the rating screen and the
 * bookstore screen. Each onStart rebuilds the native/banner ad presenter, preloads an interstitial
 * and asks the bound presenter to load books, and showBooks is the view callback that puts a book
 * list into the adapter. Scrolling the header fades the title bar in and hides or shows its
 * buttons, and a second back press within three seconds closes the activity.
 */
package masterpiece.classic.book.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import book.classic.literature.shuihuzhuan.R;

import com.welvelix.common.ThLogger;
import com.welvelix.common.ad.AdManager;
import com.welvelix.common.ad.presenter.NativeBannerAdPresenter;
import com.welvelix.common.ad.presenter.callback.EmptyNativeAdPresenterListener;
import com.welvelix.common.analytics.AnalyticsManager;
import com.welvelix.common.ui.mvp.cache.PresenterBinding;
import com.welvelix.common.ui.view.ThinkRecyclerView;
import com.welvelix.common.ui.view.TitleBar;
import com.welvelix.common.util.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

import masterpiece.classic.book.model.Book;
import masterpiece.classic.book.ui.adapter.BookListAdapter;
import masterpiece.classic.book.ui.contract.BookListContract;
import masterpiece.classic.book.ui.presenter.MainPresenter;
import masterpiece.classic.book.application.startup.StartupManager;
import masterpiece.classic.book.util.MainPrefs;
import masterpiece.classic.book.util.activity.EventBusActivity;

@PresenterBinding(presenterClass = MainPresenter.class)
public class MainActivity extends EventBusActivity<BookListContract.Presenter> implements BookListContract.View {

	// region TitleBar
	TitleBar.TitleButtonItem settingsItem;
	/**
	 * The three button items are kept as fields because the scroll listener flips their
	 * showInTitleBar flags and updateTitleBarItems clears the highlight dot on coolAppsItem.
	 */
	TitleBar.TitleButtonItem bookmarkItem;
	TitleBar.TitleButtonItem coolAppsItem;
	// endregion
	TitleBar titleBar;
	FrameLayout bottomBannerContainer;


	private BookListAdapter adapter;
	/**
	 * Replaced on each onStart and released in onDestroy; it stays null when the NB_BookMenu
	 * placement is disabled or creation returned null.
	 */
	NativeBannerAdPresenter adPresenter;
	// 记录返回键上一次按下的时间，用于判断用户是否想退出应用。第一次按下返回键显示提示信息，再次按下返回键，如果实际小于某个时间，则退出。
	private long lastBackPressTime = 0;
	static final ThLogger log = ThLogger.forTag("MainActivity");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		List<TitleBar.TitleButtonItem> titleButtonItems = new ArrayList<>();

		coolAppsItem = new TitleBar.TitleButtonItem(
				new TitleBar.IconInfo(R.drawable.ic_vector_bookshelf),
				new TitleBar.TextInfo(R.string.cool_apps),
				this::onCoolAppsClick
		);
		// The dot on the bookstore button stays until the user opens the bookstore by a click; the
		// automatic opening further down passes false and leaves it set.
		if (MainPrefs.hasClickedBookshelf(this)) {
			coolAppsItem.showHighlightDot = false;
		} else {
			coolAppsItem.showHighlightDot = true;
		}

		settingsItem = new TitleBar.TitleButtonItem(
				new TitleBar.IconInfo(R.drawable.ic_vector_setting),
				new TitleBar.TextInfo(R.string.settings),
				this::onSettingsClick
		);

		bookmarkItem = new TitleBar.TitleButtonItem(
				new TitleBar.IconInfo(R.drawable.ic_vector_not_fav),
				new TitleBar.TextInfo(R.string.bookmarks),
				this::onBookmarkClick
		);

		titleButtonItems.add(bookmarkItem);
		titleButtonItems.add(settingsItem);
		titleButtonItems.add(coolAppsItem);

		titleBar = findViewById(R.id.title_bar);
		titleBar.getConfigure()
				.setBackgroundColorRes(R.color.text_article)
				.hideBackButton()
				.setButtonItems(titleButtonItems)
				.setTitleMode(TitleBar.TitleMode.View)
				.setTitleTextRes(TitleBar.TitleMode.View, R.string.app_name)
				.apply();
		titleBar.setFocusable(true);
		titleBar.setClickable(true);
		bottomBannerContainer = findViewById(R.id.fl_bottom_banner_container);

		ThinkRecyclerView rvMain = findViewById(R.id.rv_main);
		rvMain.setHasFixedSize(true);
		rvMain.setLayoutManager(new LinearLayoutManager(this));

		// menuListener is a field initializer, so it already holds its value before onCreate runs
		// and can be handed to the adapter here.
		adapter = new BookListAdapter(this, true);
		adapter.listener = menuListener;
		rvMain.setAdapter(adapter);
		// Only onScrolled does any work; onScrollStateChanged just passes the event on.
		rvMain.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);

				RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
				if (layoutManager != null) {
					// This is the view at adapter position 0, the header. Once it has scrolled off, or
					// with no rows laid out, nothing changes.
					View firstView = layoutManager.findViewByPosition(0);
					if (firstView == null) {
						return;
					}
					// While the header is still partly under the bar, alpha is the scrolled
					// distance divided by header height minus bar height. For a 600 px header, a
					// 150 px bar and a header top at -225, alpha is 225 / 450 = 0.5 and the
					// buttons are hidden. Once the header has moved up 450 px or more, alpha is 1
					// and the buttons come back.
					if (Math.abs(firstView.getY()) - (firstView.getHeight() - titleBar.getHeight()) < 0.0F) {
						titleBar.setAlpha(Math.abs(firstView.getY()) / (firstView.getHeight() - titleBar.getHeight()));
						settingsItem.showInTitleBar = false;
						bookmarkItem.showInTitleBar = false;
						coolAppsItem.showInTitleBar = false;
						titleBar.refresh();
					} else {
						titleBar.setAlpha(1.0F);
						settingsItem.showInTitleBar = true;
						bookmarkItem.showInTitleBar = true;
						coolAppsItem.showInTitleBar = true;
						titleBar.refresh();
					}
				}
			}
		});

		DeviceUtils.setStatusBarColor(getWindow(), ContextCompat.getColor(this, R.color.main_titlebar));

		// savedInstanceState is null only on a fresh start, not when the activity is recreated, so
		// the counter and both prompts below are not triggered again by recreation.
		if (savedInstanceState == null) {
			MainPrefs.setLaunchTimes(this, MainPrefs.getLaunchTimes(this) + 1);


			boolean shouldShow = false;
			// With totalTimes 5 the rating screen stops appearing from launch 29 (5 * 5 + 4) on.
			// Before that it first opens at launch 5, then whenever 6 launches have passed since
			// the count stored at the last showing: launches 5, 11, 17 and 23.
			if (!MainPrefs.isRateNeverShow(this)) {
				long operationCount = MainPrefs.getLaunchTimes(this);
				int totalTimes = 5;
				if (operationCount >= totalTimes * 5 + 4) {
					log.debug("Launch count is more than total times. Total times: " + totalTimes);
				} else {
					long lastShowOperationTime = MainPrefs.getOperationCountWhenShowRateDialog(this);
					// A stored count of 0 or below means the rating screen has not been shown yet.
					if (lastShowOperationTime <= 0) {
						shouldShow = operationCount >= totalTimes;
						log.debug("Never showing, shouldShow: " + shouldShow + ", operationCount:" + operationCount + ", firstTime: " + totalTimes);
					} else {
						int gapsTime = 6;
						shouldShow = operationCount - lastShowOperationTime >= gapsTime;
						log.debug("Already showing, shouldShow: " + shouldShow + ", operationCount:" + operationCount
								+ ", firstTime: " + totalTimes + ", lastShowOperationTime: "
								+ lastShowOperationTime + ", gaps time:" + gapsTime);
					}

					if (shouldShow) {
						// The current launch count is stored before opening, so the next
						// six-launch gap is measured from this launch.
						MainPrefs.setOperationCountWhenShowRateDialog(this, MainPrefs.getLaunchTimes(this));
						startActivity(new Intent(this, RateActivity.class));
					}
				}
			}


			// 关于跳转推荐书店页面
			shouldShow = false;
			// Same scheme for the bookstore with totalTimes 3: cut off from launch 27 (3 * 9),
			// first at launch 3, then every 6 launches (2 * 3), giving launches 3, 9, 15 and 21.
			if (!MainPrefs.isBookshelfRecommendationNeverShow(this)) {
				long operationCount = MainPrefs.getLaunchTimes(this);
				int totalTimes = 3;
				if (operationCount >= totalTimes * 9) {
					log.debug("Launch count is more than total times. Total times: 5");
					// This return ends onCreate; nothing follows the block, so it only skips the
					// bookstore check.
					return;
				}

				long lastShowOperationTime = MainPrefs.getOperationCountWhenShowBookshelf(this);
				if (lastShowOperationTime <= 0) {
					shouldShow = operationCount >= totalTimes;
					log.debug("Never showing, shouldShow: " + shouldShow + ", operationCount:" + operationCount + ", firstTime: " + totalTimes);
				} else {
					int gapsTime = 2 * totalTimes;
					shouldShow = operationCount - lastShowOperationTime >= gapsTime;
					log.debug("Already showing, shouldShow: " + shouldShow + ", operationCount:" + operationCount
							+ ", firstTime: " + totalTimes + ", lastShowOperationTime: "
							+ lastShowOperationTime + ", gaps time:" + gapsTime);
				}

				if (shouldShow) {
					MainPrefs.setOperationCountWhenShowBookshelf(this, MainPrefs.getLaunchTimes(this));
					// false leaves the clicked flag and the highlight dot unchanged, since the
					// user did not choose to open the bookstore.
					openBookshelf(false);
				}
			}

		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// A presenter from an earlier start is destroyed before a new one is made, so at most one
		// exists and onDestroy only releases the latest.
		if (AdManager.getInstance().isPresenterEnabled("NB_BookMenu")) {
			if (adPresenter != null) {
				adPresenter.destroy(this);
			}
			adPresenter = AdManager.getInstance().getNativeAndBannerPresenter(this, "NB_BookMenu");

			if (adPresenter == null) {
				log.error("Create AdPresenter from AD_PRESENTER_BOOK_MENU is null");
			} else {
				adPresenter.mPresenterCallback = new EmptyNativeAdPresenterListener() {
					@Override
					public void onAdLoaded(String adType) {
						// The container becomes visible only once an ad has loaded; onAdError
						// leaves its visibility unchanged.
						bottomBannerContainer.setVisibility(View.VISIBLE);
						// Native ads get a white background; other ad types keep the container's own
						// background.
						if ("Native".equals(adType)) {
							bottomBannerContainer.setBackgroundColor(Color.WHITE);
						}
						log.debug("load ad in bottom card view");
						adPresenter.showAd(MainActivity.this, bottomBannerContainer);
					}

					@Override
					public void onAdError() {
						log.error("onAdError");
					}
				};
				// The callback is assigned before loadAd so the loaded event reaches it.
				adPresenter.loadAd(this);
			}
		}

		if (AdManager.getInstance().isPresenterEnabled("I_Article")) {
			// This only preloads the article interstitial; nothing in this class shows it.
			AdManager.getInstance().loadInterstitialAd(this, "I_Article");
		}

		StartupManager.getInstance().onMainStart();
		// Books are requested on every start, not only on creation.
		presenterHolder.getPresenter().loadBooks();
	}

	@Override
	public void onDestroy() {
		if (adPresenter != null) {
			adPresenter.destroy(this);
		}
		super.onDestroy();
	}

	/**
	 * Callbacks from the book list; settings, details, bookmark and bookstore open screens, and a
	 * book row opens its detail screen with that book.
	 */
	private BookListAdapter.ActionListener menuListener = new BookListAdapter.ActionListener() {

		@Override
		public void onSettingsClick() {
			startActivity(new Intent(MainActivity.this, SettingsActivity.class));
		}

		@Override
		public void onDetailsClick() {
			startActivity(new Intent(MainActivity.this, IntroductionActivity.class));
		}

		@Override
		public void onFavClick() {
			startActivity(new Intent(MainActivity.this, BookmarkActivity.class));
		}

		@Override
		public void onBookstoreClick() {
			openBookshelf(true);
		}


		@Override
		public void onItemClick(int position, Book book) {
			log.debug("==> onMenuItemClicked, dataPosition: " + position);
			DetailActivity.start(MainActivity.this, book);
		}
	};

	/**
	 * Title bar handlers; their view, item and action id arguments are not used.
	 */
	private void onCoolAppsClick(View view, TitleBar.TitleButtonItem titleButtonItem, int actionId) {
		openBookshelf(true);
	}

	private void onSettingsClick(View view, TitleBar.TitleButtonItem titleButtonItem, int actionId) {
		startActivity(new Intent(this, SettingsActivity.class));
	}

	private void onBookmarkClick(View view, TitleBar.TitleButtonItem titleButtonItem, int actionId) {
		startActivity(new Intent(this, BookmarkActivity.class));
	}

	@Override
	public void onBackPressed() {
		// Example: a press at 10,000 ms shows the toast; one at 12,500 ms is 2,500 ms later and
		// finishes; one at 14,000 ms instead would be 4,000 ms later and shows the toast again,
		// resetting the time.
		if (SystemClock.elapsedRealtime() - lastBackPressTime <= 3000) {
			finish();
		} else {
			Toast.makeText(this, R.string.th_toast_press_again_to_exit, Toast.LENGTH_SHORT).show();
			lastBackPressTime = SystemClock.elapsedRealtime();
		}
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public void showBooks(List<Book> books) {
		// The adapter's list field is pointed at the given list and the whole list is redrawn.
		adapter.books = books;
		adapter.notifyDataSetChanged();
	}

	/**
	 * true stores that the bookstore was clicked and removes the dot; both paths send the
	 * go_to_bookstore analytics event before starting BookshelfActivity.
	 */
	private void openBookshelf(boolean updateTitleBar) {
		if (updateTitleBar) {
			MainPrefs.setHasClickedBookshelf(MainActivity.this);
			updateTitleBarItems();
		}
		AnalyticsManager.getInstance().sendEvent("go_to_bookstore", null);
		startActivity(new Intent(this, BookshelfActivity.class));

	}

	private void updateTitleBarItems() {
		coolAppsItem.showHighlightDot = false;
		// The list is redrawn as well as the title bar buttons.
		titleBar.refreshButtons();
		adapter.notifyDataSetChanged();
	}

}
