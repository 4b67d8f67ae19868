/*
 * Shows a chapter's body text under a heading. Arguments carry the chapter id, title and subtitle,
 * and onCreate unpacks them. onViewCreated may enable a fast scroller positioned below
 * DetailActivity's app bar, then shows the subtitle, or the title if there is no subtitle. It then
 * asks the bound presenter for the text, which comes back through showContent.
 */
package masterpiece.classic.book.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import book.classic.literature.shuihuzhuan.R;

import com.welvelix.common.ui.mvp.cache.PresenterBinding;
import com.welvelix.common.ui.mvp.view.MvpFragment;

import masterpiece.classic.book.display.DisplaySettings;
import masterpiece.classic.book.ui.activity.DetailActivity;
import masterpiece.classic.book.ui.contract.ContentContract;
import masterpiece.classic.book.ui.presenter.ContentPresenter;
import masterpiece.classic.book.ui.view.FastScrollScrollView;
import masterpiece.classic.book.ui.view.StyleTextView;

@PresenterBinding(presenterClass = ContentPresenter.class)
public final class ContentFragment extends MvpFragment<ContentContract.Presenter>
        implements ContentContract.View {

    private FastScrollScrollView scrollView;
    private TextView contentView;
    private long chapterId;
    private String contentTitle;
    private String contentSubtitle;

    // 创建Fragment实例的工厂方法
    public static ContentFragment newInstance(long chapterId, String contentTitle, String contentSubtitle) {
        Bundle args = new Bundle();
        // Keys written here must match those read in onCreate.
        args.putLong("content://id", chapterId);
        args.putString("content://title", contentTitle);
        args.putString("content://subtitle", contentSubtitle);
        ContentFragment fragment = new ContentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            chapterId = args.getLong("content://id");
            contentTitle = args.getString("content://title");
            contentSubtitle = args.getString("content://subtitle");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_article, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        scrollView = view.findViewById(R.id.v_scroll);
        contentView = view.findViewById(R.id.tv_content);
        // Fast scrolling is chosen by a boolean resource, so it can differ between device
        // configurations.
        if (requireContext().getResources().getBoolean(R.bool.supportFastScroller)) {
            // The provider is a method reference called when the scroller needs it, so the offset
            // follows the app bar as it collapses.
            FastScrollScrollView.TopOffsetProvider offsetProvider = this::getFastScrollOffset;
            scrollView.fastScrollEnabled = true;
            scrollView.topOffsetProvider = offsetProvider;
        }

        // 显示子标题，没有子标题则显示标题
        StyleTextView titleView = view.findViewById(R.id.tv_title);
        // A null or empty subtitle falls back to the title. Only the subtitle gets applyTextSize
        // with argument 2; the title keeps its layout size.
        if (!TextUtils.isEmpty(contentSubtitle)) {
            titleView.setText(contentSubtitle);
            DisplaySettings.getInstance(getContext()).applyTextSize(titleView, 2);
        } else {
            titleView.setText(contentTitle);
        }
        titleView.setVisibility(View.VISIBLE);
        // 加载内容
        presenterHolder.getPresenter().loadContent(chapterId);
    }

    /**
     * The offset is the app bar height plus DetailActivity's verticalOffset. For example, a 300 px
     * bar with verticalOffset -120 gives 180. It returns 0 when hosted by any other activity.
     */
    private int getFastScrollOffset() {
        Activity activity = getActivity();
        if (activity instanceof DetailActivity) {
            DetailActivity detailActivity = (DetailActivity) activity;
            int offset = detailActivity.appBarLayout.getHeight() + detailActivity.verticalOffset;
            DetailActivity.log.debug("Height: " + offset + ", AppBarLayout offset: " + detailActivity.verticalOffset);
            return offset;
        }
        return 0;
    }

    @Override
    public final void showContent(String contentText) {
        contentView.setText(contentText);
    }
}
