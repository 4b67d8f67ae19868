/*
 * Shows a bookshelf grid of book names and sends taps to an app market. onCreate builds a
 * three-column grid whose first cell is a full-width header, adds the shelf decoration, and runs
 * BookshelfBooksLoader on ThinkAsyncTaskExecutor. The loader's listener passes its result to
 * showBooks. onDestroy clears that listener and cancels the task so a late result does not reach
 * the closed screen. A tapped book with a non-empty second value opens its market page; otherwise
 * a market search by publisher opens.
 */
package masterpiece.classic.book.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import book.classic.literature.shuihuzhuan.R;

import com.welvelix.common.ThinkAsyncTaskExecutor;
import com.welvelix.common.remoteconfig.ConfigManager;
import com.welvelix.common.remoteconfig.ConfigRequest;
import com.welvelix.common.ui.MarketLauncher;
import com.welvelix.common.ui.UiResources;
import com.welvelix.common.ui.view.ThinkRecyclerView;
import com.welvelix.common.ui.view.TitleBar;
import com.welvelix.common.util.DeviceUtils;

import java.util.List;

import masterpiece.classic.book.loader.BookshelfBooksLoader;
import masterpiece.classic.book.model.StringPair;
import masterpiece.classic.book.ui.adapter.BookshelfAdapter;
import masterpiece.classic.book.ui.view.ItemDividerDecoration;
import masterpiece.classic.book.util.AppRequestFactory;
import masterpiece.classic.book.util.activity.EventBusActivity;

/**
 * 书架界面
 */
public class BookshelfActivity extends EventBusActivity {

    BookshelfAdapter adapter;
    private BookshelfBooksLoader loadTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookself);
        // title bar
        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.getConfigure().setTitleColor(R.color.text_article)
                .useDefaultStyle()
                .setBackButton(R.drawable.ic_vector_arrow_back, v -> onBackClick(v))
                .setTitle(TitleBar.TitleMode.View, R.string.title_cangjingge)
                .apply();

        Window window = this.getWindow();
        int statusBarColor = ContextCompat.getColor(this, R.color.main_titlebar);
        DeviceUtils.setStatusBarColor(window, statusBarColor);

        ThinkRecyclerView booksView = findViewById(R.id.rv_books);
        adapter = new BookshelfAdapter(this);
        // The adapter reports the tapped StringPair; a null pair and a pair with an empty second
        // value both lead to the publisher search.
        adapter.listener = (adapter, book) -> onBookstoreOpen(adapter, book);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        // Book cells take 1 of the 3 columns and any other type (the header at position 0) takes
        // all 3. Example: 7 books give a header row and then rows of 3, 3 and 1.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public final int getSpanSize(int position) {
                // 书占一格, 头部占满整行
                boolean isBook = adapter.getItemViewType(position) == 1;
                return isBook ? 1 : layoutManager.getSpanCount();
            }
        });
        booksView.setHasFixedSize(true);

        {
            Drawable d1 = ContextCompat.getDrawable(this, R.drawable.img_bookshelf_basement_left);
            Drawable d2 = ContextCompat.getDrawable(this, R.drawable.img_bookshelf_basement_mid);
            Drawable d3 = ContextCompat.getDrawable(this, R.drawable.img_bookshelf_basement_right);
            // The left, middle and right basement images are passed to ItemDividerDecoration
            // together.
            RecyclerView.ItemDecoration dividerItemDecoration = new ItemDividerDecoration(this, d1, d2, d3);
            booksView.addItemDecoration(dividerItemDecoration);
        }

        booksView.setLayoutManager(layoutManager);
        booksView.setAdapter(adapter);
        
        // The task is kept in a field so onDestroy can detach and cancel it.
        loadTask = new BookshelfBooksLoader(this);
        loadTask.listener = books -> showBooks(books);
        ThinkAsyncTaskExecutor.execute(loadTask);
    }

    @Override
    public void onDestroy() {
        if (loadTask != null) {
            // The listener is cleared before cancelling, so the loader has no callback left into
            // this screen.
            loadTask.listener = null;
            // 这个界面关闭后, 不需要接收数据
            loadTask.cancel(true);
            loadTask = null;
        }
        super.onDestroy();
    }

    private void onBackClick(View v) {
        this.finish();
    }

    /**
     * book.second is used as the market identifier handed to MarketLauncher.openMarket, with the
     * internal app name and a fixed "bookstore" label.
     */
    private void onBookstoreOpen(BookshelfAdapter adapter, StringPair book) {
        if (book == null) {
            openMarketSearch();

        } else {
            // 直接打开支持下载的书
            if (TextUtils.isEmpty(book.second)) {
                // 不支持下载的书
                openMarketSearch();

            } else {
                MarketLauncher.openMarket(this,
                        book.second,
                        getString(R.string.internal_app_name),
                        "bookstore");
            }
        }
    }

    /**
     * The untyped list from the loader is stored directly and every cell is redrawn.
     */
    private void showBooks(List books) {
        BookshelfAdapter adapter = this.adapter;
        adapter.books = books;
        adapter.notifyDataSetChanged();
    }

    private void openMarketSearch() {
        try {
            try {
                String publisherName = "";
                {
                    ConfigRequest request = AppRequestFactory.createRequest(this, "PublisherName");
                    publisherName = ConfigManager.getInstance().getString(request, "示例出版社");
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + publisherName));
                // The Play Store package is targeted only when installed; otherwise the intent
                // stays implicit and any app that handles market links may open it.
                String packageName = "com.android.vending";
                if (!DeviceUtils.isPackageInstalled(this, packageName)) {
                    packageName = null;
                }
                if (!TextUtils.isEmpty(packageName)) {
                    intent.setPackage(packageName);
                }
                this.startActivity(intent);

            } catch (ActivityNotFoundException e) {
                // A missing market app is wrapped in MarketException, but the outer catch takes it
                // along with any other exception, so a failed launch shows nothing.
                throw new MarketLauncher.MarketException(this
                        .getString(UiResources.StringIds.th_dialog_content_no_android_market), e);
            }
        } catch (Exception e) {
            // 打开应用市场失败时不做处理
        }
    }

}
