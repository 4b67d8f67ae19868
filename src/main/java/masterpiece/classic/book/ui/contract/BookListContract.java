package masterpiece.classic.book.ui.contract;

import android.content.Context;

import com.welvelix.common.ui.mvp.view.MvpView;

import java.util.List;

import masterpiece.classic.book.model.Book;

/**
 * MVP contract for listing books; the view exposes its context through getContext.
 */
public interface BookListContract {
    interface View extends MvpView {
        void showBooks(List<Book> bookList);

        Context getContext();
    }

    interface Presenter extends com.welvelix.common.ui.mvp.presenter.Presenter {
        void loadBooks();
    }
}
