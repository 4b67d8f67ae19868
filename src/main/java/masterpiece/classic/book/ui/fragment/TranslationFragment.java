/*
 * Shows a chapter's translation under its title. newInstance stores the chapter id and title in
 * the arguments, and onCreate reads them back. onViewCreated makes the title visible, then asks
 * the presenter bound through PresenterBinding for the translation, which comes back through
 * showTranslation.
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

import masterpiece.classic.book.ui.contract.TranslationContract;
import masterpiece.classic.book.ui.presenter.TranslationPresenter;

@PresenterBinding(presenterClass = TranslationPresenter.class)
public final class TranslationFragment extends MvpFragment<TranslationContract.Presenter>
         implements TranslationContract.View {

    private TextView contentView;
    private long chapterId;
    private String translationTitle;

    // 创建Fragment实例的工厂方法
    public static TranslationFragment newInstance(long chapterId, String translationTitle) {
        Bundle args = new Bundle();
        args.putLong("translation://id", chapterId);
        args.putString("translate://title", translationTitle);
        TranslationFragment fragment = new TranslationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // getLong returns 0 and getString returns null when a key is absent.
            chapterId = args.getLong("translation://id");
            translationTitle = args.getString("translate://title");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_article, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        contentView = view.findViewById(R.id.tv_content);
        // 显示标题
        TextView titleView = view.findViewById(R.id.tv_title);
        // Unlike the comment and example fragments, this one shows the stored title above the
        // text.
        titleView.setText(translationTitle);
        titleView.setVisibility(View.VISIBLE);

        // 加载译文内容
        presenterHolder.getPresenter().loadTranslation(chapterId);
    }

    @Override
    public final void showTranslation(String translation) {
        contentView.setText(translation);
    }
}
