/*
 * Presenter for general native placement layout 1, using the shared view ids. After the base
 * binding, it posts a check on the promotion text. If the text wraps past one line, it shrinks the
 * font and adds a small top margin.
 */
package com.welvelix.common.ad.helper;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvelix.common.ad.AdResources;
import com.welvelix.common.util.DimensionUtils;

public final class GeneralNativePlacement1Presenter extends IdMappedAdPresenter {

    public GeneralNativePlacement1Presenter(Context context, String placement) {
        super(context, placement);
    }

    @Override
    public final int getLayoutId() {
        return AdResources.LayoutIds.view_ads_general_native_placement_1;
    }

    @Override
    public void bindView(final Context context, final View adView) {
        super.bindView(context, adView);

        // Posting defers the check to a later message, so the text view has had a chance to lay
        // out. Before layout, getLineCount returns 0. The no-argument Handler uses the calling
        // thread's Looper.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                TextView promotionTextView = (TextView) adView.findViewById(AdResources.ViewIds.tv_promotion_text);
                if (promotionTextView == null) {
                    return;
                }

                final int lineCount = promotionTextView.getLineCount();
                // Example: text wrapping to two lines gets size 11 (in sp) and a 2dp top margin,
                // while one-line text is left unchanged.
                if (lineCount > 1) {
                    ViewGroup.LayoutParams layoutParams = promotionTextView.getLayoutParams();
                    if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                        ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = DimensionUtils.dpToPx(context, 2);
                    }
                    promotionTextView.setTextSize(11);

                    // Needed so the changed margin and text size are measured again.
                    promotionTextView.requestLayout();
                }
            }
        });
    }
}
