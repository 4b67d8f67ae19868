/*
 * Reads example text for one chapter on a background task and shows it on the attached
 * ExampleContract.View. loadExample starts a fresh ExampleLoader with the chapter id and the
 * shared listener on every call. onViewDetached clears that loader's listener, cancels it and
 * drops the reference.
 */
package masterpiece.classic.book.ui.presenter;

import com.welvelix.common.ThinkAsyncTaskExecutor;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ui.mvp.presenter.BasePresenter;

import masterpiece.classic.book.loader.ExampleLoader;
import masterpiece.classic.book.ui.contract.ExampleContract;

public class ExamplePresenter extends BasePresenter<ExampleContract.View>
        implements ExampleContract.Presenter {

    private static final ThLogger logger = ThLogger.getLogger(ExamplePresenter.class);
    /**
     * Loader from the most recent loadExample, null before the first call and after detach.
     */
    private ExampleLoader loadTask;

    private final ExampleLoader.Listener loadListener = new ExampleLoader.Listener() {

        @Override
        public void onReadExampleStart() {

            logger.debug("==> onReadExampleStart");
        }

        @Override
        public void onReadExampleResult(boolean success, String content) {
            // Only logged; the content from the loader is still passed to showExample.
            if (!success) {
                logger.error("Fail to read example");
            }

            ExampleContract.View view = ExamplePresenter.this.view;
            if (view == null) {
                return;
            }

            view.showExample(content);
        }
    };

    @Override
    public void onViewDetached() {

        if (loadTask != null) {
            // The loader loses its listener before being cancelled and forgotten.
            loadTask.listener = null;
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    @Override
    public void loadExample(long chapterId) {

        // Returns early with no view, because the loader is built from the view's Context.
        ExampleContract.View view = this.view;
        if (view == null) {
            return;
        }

        loadTask = new ExampleLoader(view.getContext());
        loadTask.listener = loadListener;
        ThinkAsyncTaskExecutor.execute(loadTask, chapterId);
    }

}
