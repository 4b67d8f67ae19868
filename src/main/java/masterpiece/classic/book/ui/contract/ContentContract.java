/*
 * MVP contract for chapter text. The presenter loads content by chapter id and passes it to
 * showContent; the view supplies its Context.
 */
package masterpiece.classic.book.ui.contract;

import android.content.Context;

import com.welvelix.common.ui.mvp.view.MvpView;

public interface ContentContract {
    interface View extends MvpView {
        void showContent(String contentText);

        Context getContext();
    }

    interface Presenter extends com.welvelix.common.ui.mvp.presenter.Presenter {
        void loadContent(long chapterId);
    }
}
