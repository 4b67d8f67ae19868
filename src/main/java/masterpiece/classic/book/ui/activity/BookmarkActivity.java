/*
 * Lists bookmarked books through the BookmarkPresenter bound by the annotation. loadBooks is
 * called on every onStart. showBooks, the View method of BookListContract, swaps the adapter's
 * list and redraws it. Tapping a row opens DetailActivity for that book. The adapter is built
 * without a header, so adapter positions equal list positions and the header callbacks stay empty.
 */
package masterpiece.classic.book.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import book.classic.literature.shuihuzhuan.R;

import com.welvelix.common.ThLogger;
import com.welvelix.common.ui.mvp.cache.PresenterBinding;
import com.welvelix.common.ui.view.ThinkRecyclerView;
import com.welvelix.common.ui.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

import masterpiece.classic.book.model.Book;
import masterpiece.classic.book.ui.adapter.BookListAdapter;
import masterpiece.classic.book.ui.contract.BookListContract;
import masterpiece.classic.book.ui.presenter.BookmarkPresenter;
import masterpiece.classic.book.util.activity.EventBusActivity;

@PresenterBinding(presenterClass = BookmarkPresenter.class)
public class BookmarkActivity extends EventBusActivity<BookListContract.Presenter>
        implements BookListContract.View {

    private static final ThLogger LOG = ThLogger.forTag("BookmarkActivity");
    private BookListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmark);
        // An empty list is passed, so the title bar gets no right-hand buttons.
        ArrayList titleBarMenuList = new ArrayList<>();
        TitleBar titleBar = this.findViewById(R.id.title_bar);
        titleBar.getConfigure().setTitle(TitleBar.TitleMode.View, this.getString(R.string.title_bookmark))
                .setBackButton(R.drawable.ic_vector_arrow_back, v -> onBackClick(v))
                .setTitleColor(R.color.text_article)
                .setRightButtons(titleBarMenuList)
                .apply();

        ThinkRecyclerView menuView = this.findViewById(R.id.rv_main);
        menuView.setHasFixedSize(true);
        menuView.setLayoutManager(new LinearLayoutManager(this));
        // false turns the header row off, so the four header callbacks below are never triggered
        // from this list.
        adapter = new BookListAdapter(BookmarkActivity.this, false);
        adapter.listener = adapterListener;
        menuView.setAdapter(adapter);
        // The empty view follows the adapter's isEmpty, which is true while books is null or has
        // no entries.
        menuView.bindEmptyView(findViewById(R.id.rl_empty_view), adapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        // This runs on every start, not only on creation, so the list is reloaded each time the
        // screen becomes visible again, e.g. after returning from DetailActivity.
        presenterHolder.getPresenter().loadBooks();
    }

    private void onBackClick(View v) {
        finish();
    }

    private BookListAdapter.ActionListener adapterListener = new BookListAdapter.ActionListener() {

        @Override
        public void onItemClick(int dataPosition, Book book) {
            LOG.debug("==> onMenuItemClicked, dataPosition: " + dataPosition);
            DetailActivity.start(BookmarkActivity.this, book);
        }

        /**
         * 标题上角详情图标被点击
         */
        @Override
        public void onDetailsClick() {
        }

        @Override
        public void onFavClick() {
        }

        @Override
        public void onSettingsClick() {
        }

        @Override
        public void onBookstoreClick() {
        }
    };
    
    @Override
    public final void showBooks(List<Book> books) {
        // The new list is assigned as-is and every row is redrawn; with stable ids on, row ids
        // come from each Book.id.
        BookListAdapter adapter = this.adapter;
        adapter.books = books;
        adapter.notifyDataSetChanged();
    }

    @Override
    public final Context getContext() {
        // The activity itself serves as the context for the contract.
        return this;
    }

}
