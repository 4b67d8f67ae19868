/*
 * Shows a chapter's comment text. newInstance stores the chapter id and a title in the fragment
 * arguments, and onCreate reads them back into fields. Once the view exists, the presenter named
 * in PresenterBinding is asked to load the comment, and it hands the text back through
 * showComment, which fills the text view.
 */
package masterpiece.classic.book.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import book.classic.literature.shuihuzhuan.R;

import com.welvelix.common.ui.mvp.cache.PresenterBinding;
import com.welvelix.common.ui.mvp.view.MvpFragment;

import masterpiece.classic.book.ui.contract.CommentContract;
import masterpiece.classic.book.ui.presenter.CommentPresenter;

@PresenterBinding(presenterClass = CommentPresenter.class)
public final class CommentFragment extends MvpFragment<CommentContract.Presenter>
        implements CommentContract.View {

    private TextView contentView;
    private long chapterId;
    private String commentTitle;

    // 创建Fragment实例的工厂方法
    public static CommentFragment newInstance(long chapterId, String commentTitle) {
        Bundle args = new Bundle();
        // These keys must match the ones read in onCreate, because the arguments are the only way
        // the id reaches the fragment.
        args.putLong("comment://id", chapterId);
        args.putString("comment://title", commentTitle);
        CommentFragment fragment = new CommentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // getLong returns 0 when the key is absent, so a fragment made without newInstance
            // asks for chapter 0.
            chapterId = args.getLong("comment://id");
            commentTitle = args.getString("comment://title");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_article, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The text view is looked up before the load request so that showComment has a target once
        // the presenter answers.
        contentView = view.findViewById(R.id.tv_content);
        // 加载评论内容
        presenterHolder.getPresenter().loadComment(chapterId);
    }

    @Override
    public final void showComment(String commentText) {
        contentView.setText(commentText);
    }
}
