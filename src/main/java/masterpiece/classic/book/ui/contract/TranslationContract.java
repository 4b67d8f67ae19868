/*
 * MVP contract for translations. The presenter loads text by chapter id and passes it to
 * showTranslation; the view supplies its Context.
 */
package masterpiece.classic.book.ui.contract;

import android.content.Context;

import com.welvelix.common.ui.mvp.view.MvpView;

public interface TranslationContract {
    interface View extends MvpView {
        void showTranslation(String content);

        Context getContext();
    }

    interface Presenter extends com.welvelix.common.ui.mvp.presenter.Presenter {
        void loadTranslation(long chapterId);
    }
}
