/*
 * Shows a chapter's example text. newInstance stores the chapter id and a title in the arguments,
 * and onCreate reads them back. When the view is created, the presenter bound through
 * PresenterBinding is asked for the example, and it returns the text through showExample into the
 * text view.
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

import masterpiece.classic.book.ui.contract.ExampleContract;
import masterpiece.classic.book.ui.presenter.ExamplePresenter;

@PresenterBinding(presenterClass = ExamplePresenter.class)
public final class ExampleFragment extends MvpFragment<ExampleContract.Presenter>
        implements ExampleContract.View {

    private TextView contentView;
    private long chapterId;
    private String exampleTitle;

    // 创建Fragment实例的工厂方法
    public static ExampleFragment newInstance(long chapterId, String exampleTitle) {
        Bundle args = new Bundle();
        // The keys must match those read in onCreate.
        args.putLong("example://id", chapterId);
        args.putString("example://title", exampleTitle);
        ExampleFragment fragment = new ExampleFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // getLong yields 0 when no arguments were set through newInstance.
            chapterId = args.getLong("example://id");
            exampleTitle = args.getString("example://title");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_article, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The text view is found before the load request so that showExample has somewhere to
        // write.
        contentView = view.findViewById(R.id.tv_content);

        // 加载示例内容
        presenterHolder.getPresenter().loadExample(chapterId);
    }

    @Override
    public final void showExample(String example) {
        contentView.setText(example);
    }
}
