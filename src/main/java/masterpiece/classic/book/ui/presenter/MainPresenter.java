/*
 * Makes sure the book database is ready when a view attaches, then loads the book list on a
 * background task and shows it on the attached view. The attached view is cast to
 * BookListContract.View both on attach and on load, so only that view type fits. onBooksLoaded
 * shows the list only when the load succeeded and the list holds at least one book; every other
 * outcome is just logged. loadBooks cancels any running loader before starting another, and
 * onViewDetached unhooks, cancels and drops the current one.
 */
package masterpiece.classic.book.ui.presenter;

import com.welvelix.common.ThinkAsyncTaskExecutor;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ui.mvp.presenter.BasePresenter;
import com.welvelix.common.ui.mvp.view.MvpView;

import java.util.List;

import masterpiece.classic.book.loader.ChapterListLoader;
import masterpiece.classic.book.database.BookDatabaseManager;
import masterpiece.classic.book.model.Book;
import masterpiece.classic.book.ui.contract.BookListContract;

public class MainPresenter extends BasePresenter implements BookListContract.Presenter {

    private static final ThLogger logger = ThLogger.getLogger(MainPresenter.class);
    /**
     * Current loader, or null before the first loadBooks and after the view detaches.
     */
    private ChapterListLoader loadTask;

    /**
     * One listener serves every loader, so each load's result goes through the same checks.
     */
    private final ChapterListLoader.Listener loadListener = new ChapterListLoader.Listener() {

        @Override
        public void onLoadBooksStart() {

            logger.debug("==> onReadContentStart");
        }

        @Override
        public void onBooksLoaded(boolean success, List<Book> bookList) {

            // A failed load, a null list and an empty list are handled alike: logged, and
            // showBooks is not called.
            if (!success || bookList == null || bookList.isEmpty()) {
                logger.error("Fail to read book menus!");
            } else {
                // Read inside the success branch, since the view may have gone while the load ran.
                BookListContract.View view = (BookListContract.View) MainPresenter.this.view;
                if (view == null) {
                    return;
                }

                view.showBooks(bookList);
            }
        }
    };

    @Override
    public void onViewAttached(MvpView mvpView) {

        // The attached view must be a BookListContract.View or this cast throws. A database that
        // fails to prepare is only logged, and loading may still be tried.
        boolean ready = BookDatabaseManager.ensureDatabaseReady(((BookListContract.View) mvpView).getContext());
        if (!ready) {
            logger.error("Fail to prepare DB!");
        }
    }

    @Override
    public void onViewDetached() {

        if (loadTask != null) {
            // The listener is removed before cancelling so the old loader is no longer tied to
            // this presenter.
            loadTask.listener = null;
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    @Override
    public void loadBooks() {

        // Returns without loading when no view is attached, because the loader needs its Context.
        BookListContract.View view = (BookListContract.View) this.view;
        if (view == null) {
            return;
        }

        // A new load cancels the old one, so only the latest reports to loadListener.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new ChapterListLoader(view.getContext());
        loadTask.listener = loadListener;
        ThinkAsyncTaskExecutor.execute(loadTask);
    }

}
