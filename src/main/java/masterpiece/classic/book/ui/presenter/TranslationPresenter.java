/*
 * Reads the translation of one chapter on a background task and shows it on the attached
 * TranslationContract.View. loadTranslation creates a TranslationLoader per call, hooks it to the
 * shared listener and runs it with the chapter id. onViewDetached detaches the listener, cancels
 * the loader and drops it.
 */
package masterpiece.classic.book.ui.presenter;

import com.welvelix.common.ThinkAsyncTaskExecutor;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ui.mvp.presenter.BasePresenter;

import masterpiece.classic.book.loader.TranslationLoader;
import masterpiece.classic.book.ui.contract.TranslationContract;

public class TranslationPresenter extends BasePresenter<TranslationContract.View>
        implements TranslationContract.Presenter {

    private static final ThLogger logger = ThLogger.getLogger(TranslationPresenter.class);
    /**
     * The loader from the latest loadTranslation call, or null before that call and after detach.
     */
    private TranslationLoader loadTask;

    private final TranslationLoader.Listener loadListener = new TranslationLoader.Listener() {

        @Override
        public void onReadTranslationStart() {

            logger.debug("==> onReadTranslationStart");
        }

        @Override
        public void onReadTranslationResult(boolean success, String content) {
            // A failed read is logged, but showTranslation is still called with the content
            // received.
            if (!success) {
                logger.error("Fail to read translation");
            }

            // The view is looked up again, since it may have detached during the read.
            TranslationContract.View view = TranslationPresenter.this.view;
            if (view == null) {
                return;
            }

            view.showTranslation(content);
        }
    };

    @Override
    public void onViewDetached() {

        if (loadTask != null) {
            loadTask.listener = null;
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    @Override
    public void loadTranslation(long chapterId) {

        // With no view there is no Context for the loader, so nothing is started.
        TranslationContract.View view = this.view;
        if (view == null) {
            return;
        }

        loadTask = new TranslationLoader(view.getContext());
        loadTask.listener = loadListener;
        ThinkAsyncTaskExecutor.execute(loadTask, chapterId);
    }

}
