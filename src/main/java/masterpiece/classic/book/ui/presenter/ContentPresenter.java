/*
 * Reads the text content of one chapter on a background task and shows it on the attached
 * ContentContract.View. Each loadContent call makes a new ContentLoader, points it at the one
 * shared listener and runs it with the chapter id. When the view detaches, the current loader is
 * unhooked, cancelled and dropped.
 */
package masterpiece.classic.book.ui.presenter;

import com.welvelix.common.ThinkAsyncTaskExecutor;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ui.mvp.presenter.BasePresenter;

import masterpiece.classic.book.loader.ContentLoader;
import masterpiece.classic.book.ui.contract.ContentContract;

public class ContentPresenter extends BasePresenter<ContentContract.View>
        implements ContentContract.Presenter {

    private static final ThLogger logger = ThLogger.getLogger(ContentPresenter.class);
    /**
     * Holds the loader from the latest loadContent call, or null before it and after detach.
     */
    private ContentLoader loadTask;

    private final ContentLoader.Listener loadListener = new ContentLoader.Listener() {

        @Override
        public void onReadContentStart() {

            logger.debug("==> onReadContentStart");
        }

        @Override
        public void onReadContentResult(boolean success, String content) {
            // Failure is logged, yet the view still receives whatever content the loader supplied.
            if (!success) {
                logger.error("Fail to read content");
            }

            // Checked here as well, since the view can detach while the read is in progress.
            ContentContract.View view = ContentPresenter.this.view;
            if (view == null) {
                return;
            }

            view.showContent(content);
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
    public void loadContent(long chapterId) {

        // No view means no Context for the loader, so the call returns without loading.
        ContentContract.View view = this.view;
        if (view == null) {
            return;
        }

        loadTask = new ContentLoader(view.getContext());
        loadTask.listener = loadListener;
        ThinkAsyncTaskExecutor.execute(loadTask, chapterId);
    }

}
