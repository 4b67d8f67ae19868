/*
 * MVP contract for examples. The presenter loads example text by chapter id and passes it to
 * showExample; the view supplies its Context.
 */
package masterpiece.classic.book.ui.contract;

import android.content.Context;

import com.welvelix.common.ui.mvp.view.MvpView;

public interface ExampleContract {
    interface View extends MvpView {
        void showExample(String content);

        Context getContext();
    }

    interface Presenter extends com.welvelix.common.ui.mvp.presenter.Presenter {
        void loadExample(long chapterId);
    }
}
