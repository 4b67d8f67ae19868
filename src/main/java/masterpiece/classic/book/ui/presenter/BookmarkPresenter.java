/*
 * Loads the favorite books on a background task and hands the list to the attached view. loadBooks
 * cancels any loader still running before it starts a new one, and every loader reports through
 * the single loadListener. onViewDetached unhooks and cancels the current loader and forgets it,
 * so a later loadBooks starts fresh. Nothing happens on attach; a load starts only when loadBooks
 * is called with a view present.
 */
package masterpiece.classic.book.ui.presenter;

import com.welvelix.common.ThinkAsyncTaskExecutor;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ui.mvp.presenter.BasePresenter;
import com.welvelix.common.ui.mvp.view.MvpView;

import java.util.List;

import masterpiece.classic.book.loader.FavoriteBooksLoader;
import masterpiece.classic.book.model.Book;
import masterpiece.classic.book.ui.contract.BookListContract;

/**
 * Presenter for a book list; results go to the attached view, cast to BookListContract.View, so
 * only that view type may attach.
 */
public class BookmarkPresenter extends BasePresenter implements BookListContract.Presenter {

    private static final ThLogger logger = ThLogger.getLogger(BookmarkPresenter.class);
    /**
     * The loader most recently started, or null before the first load and after the view detaches.
     */
    private FavoriteBooksLoader loadTask;

    /**
     * Shared by every loader this presenter creates, so results from any of them land in the same
     * place.
     */
    private final FavoriteBooksLoader.Listener loadListener = new FavoriteBooksLoader.Listener() {

        @Override
        public void onLoadBooksStart() {

            logger.debug("==> onReadContentStart");
        }

        @Override
        public void onBooksLoaded(List<Book> bookList) {
            // The view is read again here because it may have detached while the loader was
            // working.
            BookListContract.View view = (BookListContract.View) BookmarkPresenter.this.view;
            if (view == null) {
                return;
            }

            view.showBooks(bookList);
        }
    };

    @Override
    public void onViewDetached() {

        if (loadTask != null) {
            // The loader is detached from this presenter before it is cancelled and the reference
            // dropped.
            loadTask.listener = null;
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    @Override
    public void onViewAttached(MvpView view) {
        /* Do Nothing Here */
    }

    @Override
    public void loadBooks() {

        // With no view attached there is no Context to build the loader from, so the call does
        // nothing.
        BookListContract.View view = (BookListContract.View) this.view;
        if (view == null) {
            return;
        }

        // Each call cancels the previous task, so only the latest one reports to loadListener.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new FavoriteBooksLoader(view.getContext());
        loadTask.listener = loadListener;
        ThinkAsyncTaskExecutor.execute(loadTask);
    }

}
