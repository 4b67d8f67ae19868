/*
 * Displays one book's text on a tabbed screen launched through start(), which passes the book's
 * id, titles and favorite and read flags as intent extras that onCreate reads back. onCreate
 * builds a title bar with read, bookmark and settings buttons. It also sets up a ViewPager2 with a
 * content tab plus up to three tabs chosen by the display options, and an optional bottom native
 * or banner ad. The read and favorite buttons flip in-memory flags, save them through BookDao and
 * redraw the title bar icons. Marking as read goes through a confirmation dialog that calls back
 * into toggleRead on the host activity, while unmarking happens at once.
 */
package masterpiece.classic.book.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import book.classic.literature.shuihuzhuan.R;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ad.AdManager;
import com.welvelix.common.ad.presenter.NativeBannerAdPresenter;
import com.welvelix.common.ad.presenter.callback.EmptyNativeAdPresenterListener;
import com.welvelix.common.ui.dialog.BaseDialogFragment;
import com.welvelix.common.ui.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

import masterpiece.classic.book.database.BookDao;
import masterpiece.classic.book.display.DisplayOptionsHolder;
import masterpiece.classic.book.display.DisplaySettings;
import masterpiece.classic.book.model.Book;
import masterpiece.classic.book.ui.fragment.CommentFragment;
import masterpiece.classic.book.ui.fragment.ContentFragment;
import masterpiece.classic.book.ui.fragment.ExampleFragment;
import masterpiece.classic.book.ui.fragment.TranslationFragment;
import masterpiece.classic.book.util.MainPrefs;
import masterpiece.classic.book.util.activity.EventBusActivity;

/**
 * Detail content
 */
public class DetailActivity extends EventBusActivity {
    public static final ThLogger log = ThLogger.forTag("DetailActivity");


    /**
     * Created in onCreate only when the "NB_Article" presenter is enabled and otherwise stays
     * null, so onDestroy checks it before calling destroy.
     */
    NativeBannerAdPresenter nativeAdPresenter;
    FrameLayout bottomBannerContainer;
    public AppBarLayout appBarLayout;
    /**
     * Last vertical offset reported by the app bar listener; it is public so other code can read
     * how far the bar has scrolled.
     */
    public int verticalOffset = 0;
    public static void start(Activity activity, Book book) {
        Intent intent = new Intent(activity, DetailActivity.class);
        intent.putExtra("detail://id", book.id);
        intent.putExtra("detail://title", book.title);
        intent.putExtra("detail://subtitle", book.subtitle);
        intent.putExtra("detail://is_fav", book.isFavorite);
        intent.putExtra("detail://is_read", book.isRead);
        activity.startActivity(intent);
    }
    /**
     * Kept as a field so toggleRead can swap its icon; the bookmark button is not stored because
     * its callback receives its own item.
     */
    private TitleBar.TitleButtonItem markreadItem;
    long bookId;
    String title;
    String subtitle;
    private boolean isFav;
    private boolean isRead;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_detail);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        // A missing id defaults to -1, which the check below treats as invalid, closing the screen
        // before any views or the database helper are set up.
        bookId = getIntent().getLongExtra("detail://id", -1);
        title = getIntent().getStringExtra("detail://title");
        subtitle = getIntent().getStringExtra("detail://subtitle");
        isFav = getIntent().getBooleanExtra("detail://is_fav", false);
        isRead = getIntent().getBooleanExtra("detail://is_read", false);
        if (bookId < 0) {
            log.error("Fail to get id!");
            finish();
            return;
        }
        // The interstitial is shown only if it has already loaded; nothing is requested or awaited
        // here.
        boolean isInterstitialAdLoaded = AdManager.getInstance().isInterstitialAdLoaded(this, "I_Article");

        if (isInterstitialAdLoaded) {
            AdManager.getInstance().showInterstitialAd(this, "I_Article");
        }

        dbHelper = new BookDao(this);
        List<TitleBar.TitleButtonItem> buttonList = new ArrayList<>();
        DetailActivity activity = this;
        // The initial icon reflects the read flag from the intent, and the lambdas route button
        // taps to private methods of this activity.
        markreadItem = new TitleBar.TitleButtonItem(
                new TitleBar.IconInfo(isRead ? R.drawable.ic_vector_have_read : R.drawable.ic_vector_read),
                new TitleBar.TextInfo(R.string.text_have_read),
                (view, buttonItem, index) -> activity.onReadClicked(view, buttonItem, index)
        );
        buttonList.add(markreadItem);
        buttonList.add(
                new TitleBar.TitleButtonItem(
                        new TitleBar.IconInfo(isFav ? R.drawable.ic_vector_is_fav : R.drawable.ic_vector_not_fav),
                        new TitleBar.TextInfo(R.string.title_bookmark),
                        (view, buttonItem, index) -> activity.toggleFavorite(view, buttonItem, index)
                )
        );
        buttonList.add(
                new TitleBar.TitleButtonItem(
                        new TitleBar.IconInfo(R.drawable.ic_vector_setting),
                        new TitleBar.TextInfo(R.string.settings),
                        (view, buttonItem, index) -> activity.openSettings(view, buttonItem, index)
                )
        );
        titleBar = findViewById(R.id.title_bar);
        titleBar.getConfigure().setTitle(TitleBar.TitleMode.View, title)
                .setRightButtons(buttonList).setTitleMode(TitleBar.TitleMode.View)
                .setBackgroundColorRes(R.color.transparent)
                .setLeftButton(R.drawable.ic_vector_arrow_back, view -> activity.onBackClicked(view))
                .apply();

        // Each entry pairs a tab title with a fragment. Only the title is read, by bindTabTitle,
        // and the list size sets the adapter's item count. The content tab is always first, so the
        // list holds between one and four entries.
        tabFragments = new ArrayList<Pair<String, Fragment>>() {{
            add(Pair.create(getString(R.string.original_article), ContentFragment.newInstance(bookId, title, subtitle)));
        }};
        TabLayout tabLayout = findViewById(R.id.tablayout);
        ViewPager2 pager = findViewById(R.id.pager);

        // getItemCount reads this same tabFragments list rather than a copy, so the optional tabs
        // added below are part of the count.
        pager.setAdapter(new DetailPagerAdapter(this));

        if (DisplayOptionsHolder.options.showTranslation()) {
            tabFragments.add(Pair.create(getString(R.string.translated_article), TranslationFragment.newInstance(bookId, title)));
        }
        if (DisplayOptionsHolder.options.showComment()) {
            tabFragments.add(Pair.create(getString(R.string.comment), CommentFragment.newInstance(bookId, title)));
        }
        if (DisplayOptionsHolder.options.showExample()) {
            tabFragments.add(Pair.create(getString(R.string.battle_example), ExampleFragment.newInstance(bookId, title)));
        }

        // With only the content tab present, the tab strip is hidden.
        if (tabFragments.size() <= 1) {
            tabLayout.setVisibility(View.GONE);
        }

        // The mediator creates one tab per adapter item and asks bindTabTitle for each label.
        TabLayoutMediator tabLayoutMediator =
                new TabLayoutMediator(tabLayout, pager, (tab, position) -> DetailActivity.this.bindTabTitle(tab, position));
        tabLayoutMediator.attach();

        // Runs after attach so the tab views it restyles already exist.
        applyTabFont(tabLayout);

        bottomBannerContainer = findViewById(R.id.fl_bottom_banner_container);

        this.appBarLayout = findViewById(R.id.appbar);
        this.appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> this.onOffsetChanged(appBarLayout, verticalOffset));


        // Records this book as the last one opened.
        MainPrefs.setLastReadMenuId(this, bookId);


        // Preload Ad for Article
        boolean loadNativeBanner = AdManager.getInstance().isPresenterEnabled("NB_Article");
        if (loadNativeBanner) {
            // Releases any earlier presenter before replacing it.
            if (nativeAdPresenter != null) {
                nativeAdPresenter.destroy(this);
            }

            nativeAdPresenter = AdManager.getInstance().getNativeAndBannerPresenter(this, "NB_Article");
            // Without a presenter, onCreate returns here. This is its final block, so no other
            // setup is skipped.
            if (nativeAdPresenter == null) {
                log.error("Create AdPresenter from AD_PRESENTER_ARTICLE is null");
                return;
            }

            nativeAdPresenter.mPresenterCallback = new EmptyNativeAdPresenterListener() {

                @Override
                public void onAdLoaded(String adType) {
                    // The container becomes visible only once an ad has loaded. A "Native" ad also
                    // gets a white background before showAd fills the container.
                    bottomBannerContainer.setVisibility(View.VISIBLE);
                    if ("Native".equals(adType)) {
                        bottomBannerContainer.setBackgroundColor(Color.WHITE);
                    }
                    log.debug("load ad in bottom card view");
                    nativeAdPresenter.showAd(DetailActivity.this, bottomBannerContainer);
                }

                @Override
                public void onAdError() {
                    log.error("onAdError");
                }

            };

            nativeAdPresenter.loadAd(this);
        }
    }



    @Override
    public void onDestroy() {
        // Destroys the ad presenter before the activity itself is torn down.
        if (nativeAdPresenter != null) {
            nativeAdPresenter.destroy(this);
        }
        super.onDestroy();
    }

    private void onReadClicked(View view,
                               TitleBar.TitleButtonItem buttonItem,
                               int index) {
        // Unmarking happens immediately. Marking as read first asks for confirmation through the
        // dialog, whose confirm button calls toggleRead.
        if (isRead) {
            this.toggleRead();
            return;
        }
        MarkReadDialogFragment.newInstance().showDialog(this,"MarkReadDialogFragment");
    }
    private void toggleFavorite(View view,
                                TitleBar.TitleButtonItem buttonItem,
    int index) {
        // The database gets the negated flag before the field flips, so both end with the same
        // value. For example, with isFav false this writes true, then shows the bookmarked icon
        // and toast.
        dbHelper.setFavorite(bookId, !isFav);
        isFav = !isFav;
        buttonItem.icon = new TitleBar.IconInfo(isFav ? R.drawable.ic_vector_is_fav
                : R.drawable.ic_vector_not_fav);
        titleBar.refreshButtons();
        Toast.makeText(this, isFav ? getString(R.string.text_have_bookmarked) : getString(R.string.text_have_canceled_bookmark),
                Toast.LENGTH_LONG).show();

    }

    private void openSettings(View view,
                              TitleBar.TitleButtonItem buttonItem,
                              int index) {
        startActivity(new Intent(this, SettingsActivity.class));
        // Passing 0 for both animations opens settings without a transition.
        overridePendingTransition(0, 0);
    }
    private void onBackClicked(View view) {
        finish();
    }

    private List<Pair<String, Fragment>> tabFragments;
    private void bindTabTitle(TabLayout.Tab tab, int position) {
        tab.setText(tabFragments.get(position).first);
    }

    private void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        this.verticalOffset = verticalOffset;
    }

    /**
     * Treats the TabLayout's first child as the strip holding one view group per tab, and gives
     * every TextView directly inside each tab the configured typeface.
     */
    private void applyTabFont(TabLayout tabLayout){
        ViewGroup tabStrip = (ViewGroup) tabLayout.getChildAt(0);
        for (int i = 0, count = tabStrip.getChildCount(); i < count; i++) {
            ViewGroup tabViewGroup = (ViewGroup) tabStrip.getChildAt(i);
            for (int j = 0, subCount = tabViewGroup.getChildCount(); j < subCount; j++) {
                View tabViewChild = tabViewGroup.getChildAt(j);
                if (tabViewChild instanceof TextView) {
                    DisplaySettings.getInstance(this).applyTypeface((TextView) tabViewChild);
                }
            }
        }
    }


    /**
     * An inner class, so it reads the activity's bookId, title, subtitle and tabFragments.
     */
    final class DetailPagerAdapter extends FragmentStateAdapter {
        DetailPagerAdapter(FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @Override
        public Fragment createFragment(int position) {
            // Each position maps to a fixed fragment type, regardless of which options built
            // tabFragments; positions above three throw.
            if (position == 0) {
                return ContentFragment.newInstance(bookId, title, subtitle);
            } else if (position == 1) {
                return TranslationFragment.newInstance(bookId, title);
            }
            else if (position == 2){
                return CommentFragment.newInstance(bookId,title);
            }
            else if (position == 3){
                return ExampleFragment.newInstance(bookId,title);
            }
            else {
                throw new IllegalArgumentException("Illegal position: " + position);
            }
        }

        @Override
        public int getItemCount() {
            return tabFragments.size();
        }
    }
private TitleBar titleBar;
    /**
     * Shared by the read button, when the book is already read, and by the dialog's confirm
     * button. Like toggleFavorite, it writes the negated flag, then flips the field and refreshes
     * the stored button's icon; the toast uses the application context.
     */
    private void toggleRead() {
        dbHelper.setRead(bookId, !isRead);

        isRead = !isRead;
        markreadItem.icon = new TitleBar.IconInfo(isRead ? R.drawable.ic_vector_have_read
                : R.drawable.ic_vector_read);
        titleBar.refreshButtons();
        Toast.makeText(getApplicationContext(), isRead ? R.string.text_have_read:R.string.text_cancel_have_read,Toast.LENGTH_LONG).show();
    }


    /**
     * Confirmation dialog for marking as read; it expects to be hosted by DetailActivity.
     */
    public static final class MarkReadDialogFragment extends BaseDialogFragment<DetailActivity> {

        static MarkReadDialogFragment newInstance() {
            return new MarkReadDialogFragment();
        }

        @Override
        public void onStart() {
            super.onStart();
          }

        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.dialog_mark_read, container);
            Button btnCancel = view.findViewById(R.id.btn_cancel);
            Button btnConfirm = view.findViewById(R.id.btn_confirm);
            MarkReadDialogFragment dialog = this;
            btnCancel.setOnClickListener((v) -> dialog.onCancelClick(v));
            btnConfirm.setOnClickListener((v) -> dialog.onConfirmClick(v));
            return view;
        }

        private void onCancelClick(View view) {
         // Cancel only dismisses, leaving the read state unchanged.
         dismissSafely(getActivity());
         }

        private void onConfirmClick(View view) {
            // Casts the host to DetailActivity to reach its private toggleRead, then dismisses the
            // dialog.
            DetailActivity detailActivity = (DetailActivity) getActivity();
            detailActivity.toggleRead();
         dismissSafely(getActivity());
        }

    }

    /**
     * Created in onCreate after the id check and used by both toggle methods.
     */
    private BookDao dbHelper;
}
