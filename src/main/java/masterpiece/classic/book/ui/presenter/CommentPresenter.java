/*
 * Reads the comment text for one chapter on a background task and shows it on the attached
 * CommentContract.View. loadComment builds a new CommentLoader for each call, wires it to the
 * shared loadListener and passes the chapter id to the executor. onViewDetached unhooks and
 * cancels the current loader so it is no longer held.
 */
package masterpiece.classic.book.ui.presenter;

import com.welvelix.common.ThinkAsyncTaskExecutor;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ui.mvp.presenter.BasePresenter;

import masterpiece.classic.book.loader.CommentLoader;
import masterpiece.classic.book.ui.contract.CommentContract;

public class CommentPresenter extends BasePresenter<CommentContract.View>
        implements CommentContract.Presenter {

    private static final ThLogger logger = ThLogger.getLogger(CommentPresenter.class);
    /**
     * Latest loader started by loadComment; null until the first call and again after detach.
     */
    private CommentLoader loadTask;

    private final CommentLoader.Listener loadListener = new CommentLoader.Listener() {

        @Override
        public void onReadCommentStart() {

            logger.debug("==> onReadCommentStart");
        }

        @Override
        public void onReadCommentResult(boolean success, String content) {
            // A failed read is only logged; the content the loader passed is still handed to the
            // view below.
            if (!success) {
                logger.error("Fail to read comment");
            }

            CommentContract.View view = CommentPresenter.this.view;
            if (view == null) {
                return;
            }

            view.showComment(content);
        }
    };

    @Override
    public void onViewDetached() {

        if (loadTask != null) {
            // The listener is cleared first so this presenter is cut loose before the task is
            // cancelled.
            loadTask.listener = null;
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    @Override
    public void loadComment(long chapterId) {

        // Without a view there is no Context for the loader, so no read is started.
        CommentContract.View view = this.view;
        if (view == null) {
            return;
        }

        loadTask = new CommentLoader(view.getContext());
        loadTask.listener = loadListener;
        ThinkAsyncTaskExecutor.execute(loadTask, chapterId);
    }

}
