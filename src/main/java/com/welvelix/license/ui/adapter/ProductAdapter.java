/*
 * Holds the shared state of product lists: the activity used for resources, the current item list,
 * the recommended-row setting and a click listener. Subclasses create and bind rows, while this
 * class decides row types and item ids and supplies the per-month price conversion. Both view
 * holders read the adapter's items and listener at click time, so a click reports whatever product
 * sits at the row's current adapter position. The list starts empty and is replaced only through
 * updateItems.
 */
package com.welvelix.license.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welvelix.common.util.DeviceUtils;
import com.welvelix.common.util.LocaleUtils;
import com.welvelix.license.R;
import com.welvelix.license.billing.model.BillingPeriod;
import com.welvelix.license.billing.model.ProductInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Base adapter for a product list; the list may be null, in which case it shows no rows. When
 * recommendedIndex is a valid index, the last row uses view type 1 and every other row uses type
 * 2.
 */
public abstract class ProductAdapter extends RecyclerView.Adapter {
    /**
     * Public and may be null; clicks are ignored while it is null.
     */
    public OnProductClickListener listener;
    /**
     * -1 means no recommended row; only its range against the item count is ever checked.
     */
    private int recommendedIndex = -1;
    protected Activity activity;
    protected List<ProductInfo> items;

    public ProductAdapter(Activity activity) {
        this.activity = activity;
        // Starts empty so counting works before the first updateItems, though updateItems may
        // later set it to null.
        this.items = new ArrayList<>();
    }

    /**
     * This replaces the list reference without notifying observers, so the caller must trigger a
     * refresh afterwards. Any recommendedIndex outside 0..size-1 disables the type-1 last row.
     */
    public final void updateItems(List<ProductInfo> items, int recommendedIndex) {
        this.items = items;
        this.recommendedIndex = recommendedIndex;
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        } else {
            return items.size();
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the sku's hash, so products with equal skus or colliding hashes share an
        // id, and a null sku throws NullPointerException.
        return items.get(position).sku.hashCode();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the range of recommendedIndex is checked, not its value. Any in-range index moves
        // the special row to the last position.
        boolean hasRecommend = recommendedIndex >= 0 && recommendedIndex < getItemCount();
        if (hasRecommend && position == getItemCount() - 1) {
            // Recommend product is placed the last position
            return 1;
        }

        return 2;
    }

    /**
     * Converts a price to a per-month figure using 30 days, 4 weeks and 1/12 year per month; a
     * null period, LIFETIME or any other unit returns the price unchanged.
     */
    protected static double calculatePerMonthPrice(BillingPeriod billingPeriod, double originalPrice) {
        if (billingPeriod == null) {
            return originalPrice;
        }

        if (billingPeriod.unit == BillingPeriod.PeriodUnit.LIFETIME) {
            return originalPrice;
        }

        // E.g. 2.99 per 7 DAY gives 2.99 / 7 * 30 = 12.81, and 19.99 per 3 MONTH gives 6.66. A
        // count of 0 divides doubles by zero, giving Infinity or NaN rather than throwing.
        int count = billingPeriod.count;
        switch (billingPeriod.unit) {
            case DAY:
                return originalPrice / count * 30;
            case WEEK:
                return originalPrice / count * 4;
            case MONTH:
                return originalPrice / count;
            case YEAR:
                return originalPrice / count / 12;
            default:
                return originalPrice;
        }
    }

    /**
     * Holder for the recommended row; besides the period label it looks up the hot flag and the
     * try text by id.
     */
    protected final class TrialViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        public TextView periodText;
        public FrameLayout hotFlag;

        TextView tryText;

        public TrialViewHolder(View itemView) {
            super(itemView);

            periodText = itemView.findViewById(R.id.tv_period);
            hotFlag = itemView.findViewById(R.id.fl_hot_flag);
            tryText = itemView.findViewById(R.id.tv_try_or_try_for_free);

            // The hot-flag view is optional in the layout; its background switches to the mirrored
            // image for right-to-left layouts.
            if (hotFlag != null) {
                if (DeviceUtils.isRtlLayout(activity)) {
                    hotFlag.setBackgroundResource(R.drawable.img_bg_hot_rtl);
                } else {
                    hotFlag.setBackgroundResource(R.drawable.img_bg_hot);
                }
            }

            // Only for a Russian-language locale is the try label replaced by th_try; other
            // locales keep the layout's text.
            if(LocaleUtils.getLocale().getLanguage().equalsIgnoreCase("ru")){
                tryText.setText(R.string.th_try);
            }

            itemView.setOnClickListener(this);
        }

        @Override
        public final void onClick(View v) {
            // The adapter position is range-checked because a row being removed can report
            // NO_POSITION (-1), and the list may have been replaced with a shorter one.
            if (listener != null && items != null) {
                int position = getAdapterPosition();
                if (position >= 0 && position < getItemCount()) {
                    listener.onProductClick(items.get(getAdapterPosition()));
                }
            }
        }

    }

    protected final class PriceViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        public TextView priceText;//月费
        public TextView originalPriceText;//原价，月费
        public TextView periodText;//年套餐，几个月

        public PriceViewHolder(View itemView) {
            super(itemView);

            priceText = itemView.findViewById(R.id.tv_price);
            originalPriceText = itemView.findViewById(R.id.tv_original_price);
            periodText = itemView.findViewById(R.id.tv_period);

            itemView.setOnClickListener(this);
        }

        @Override
        public final void onClick(View v) {
            // Same guard as the trial row's click handler.
            if (listener != null && items != null) {
                int position = getAdapterPosition();
                if (position >= 0 && position < getItemCount()) {
                    listener.onProductClick(items.get(getAdapterPosition()));
                }
            }
        }
    }

    /**
     * Receives the ProductInfo of a tapped row of either type.
     */
    public interface OnProductClickListener {

        void onProductClick(ProductInfo item);
    }
}
