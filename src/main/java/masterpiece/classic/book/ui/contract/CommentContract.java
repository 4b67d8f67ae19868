/*
 * MVP contract for comments. The presenter loads comment text by chapter id and passes it to
 * showComment; the view supplies its Context.
 */
package masterpiece.classic.book.ui.contract;

import android.content.Context;

import com.welvelix.common.ui.mvp.view.MvpView;

public interface CommentContract {
    interface View extends MvpView {
        void showComment(String commentText);

        Context getContext();
    }

    interface Presenter extends com.welvelix.common.ui.mvp.presenter.Presenter {
        void loadComment(long chapterId);
    }
}
