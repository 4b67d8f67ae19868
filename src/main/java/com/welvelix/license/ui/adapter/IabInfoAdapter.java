/*
 * Binds product rows for the in-app purchase list: type-2 rows show a price, a billing period and,
 * for discounted products, a struck-through original price, while other rows show a trial-day
 * label. The base class owns the item list, picks each row's type and supplies the per-month price
 * conversion. The view holders it creates are also defined in the base class. onCreateViewHolder
 * and onBindViewHolder must agree on type 2 versus every other type, since getItemViewType decides
 * both.
 */
package com.welvelix.license.ui.adapter;

import android.app.Activity;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.welvelix.license.R;
import com.welvelix.license.billing.model.BillingPeriod;
import com.welvelix.license.billing.model.ProductInfo;

import java.text.DecimalFormat;
import java.util.Currency;

public final class IabInfoAdapter extends ProductAdapter {

    public IabInfoAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 2 gets the plain price layout; any other type, which the base class returns only as
        // 1 for the last row, gets the recommended layout.
        if (viewType == 2) {
            View view = LayoutInflater.from(activity).inflate(R.layout.list_item_iab_info, parent, false);
            return new PriceViewHolder(view);
        } else {
            View view = LayoutInflater.from(activity).inflate(R.layout.list_item_recommend_iab_info, parent, false);
            return new TrialViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ProductInfo item = items.get(position);

        int listItemType = getItemViewType(position);
        if (listItemType == 2) {
            PriceViewHolder priceViewHolder = (PriceViewHolder) viewHolder;
            ProductInfo.PriceInfo priceInfo = item.priceInfo;
            // Currency.getInstance throws IllegalArgumentException when the code is not a known
            // ISO 4217 currency code.
            final Currency currency = Currency.getInstance(priceInfo.currencyCode);
            // Fixed two-decimal pattern, so 4.5 shows as 4.50.
            DecimalFormat decimalFormat = new DecimalFormat("0.00");

            // The strike-through is applied on every bind even if the view is hidden below; OR-ing
            // keeps the other paint flags.
            priceViewHolder.originalPriceText.getPaint().setFlags(priceViewHolder.originalPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            BillingPeriod period = item.period;
            if (period != null) {
                String periodText = null;
                switch (period.unit) {
                    case DAY:
                        // The count is passed twice: once to choose the plural form and once as
                        // the format argument.
                        periodText = activity.getResources().getQuantityString(R.plurals.day_number, period.count, period.count);
                        break;
                    case WEEK:
                        periodText = activity.getResources().getQuantityString(R.plurals.week_number, period.count, period.count);
                        break;
                    case MONTH:
                        periodText = activity.getResources().getQuantityString(R.plurals.month_number, period.count, period.count);
                        break;
                    case YEAR:
                        periodText = activity.getResources().getQuantityString(R.plurals.year_number, period.count, period.count);
                        break;
                    case LIFETIME:
                        periodText = activity.getString(R.string.lifetime);
                        break;
                }
                // If the unit matched no case, periodText stays null and the label shows empty
                // text.
                priceViewHolder.periodText.setText(periodText);
            } else {
                priceViewHolder.periodText.setVisibility(View.GONE);
            }

            // Lifetime and period-less products show the full price; others show the per-month
            // equivalent, e.g. 59.99 per one YEAR shows 59.99 / 12 = 5.00 per month.
            if (period == null || period.unit == BillingPeriod.PeriodUnit.LIFETIME) {
                String priceText = currency.getSymbol() + decimalFormat.format(priceInfo.price);
                priceViewHolder.priceText.setText(priceText);
            } else {
                String priceText = activity.getString(R.string.price_per_month, currency.getSymbol() + decimalFormat.format(calculatePerMonthPrice(period, priceInfo.price)));
                priceViewHolder.priceText.setText(priceText);
            }

            // Discount is a fraction of the original price, and values up to 0.009 count as none.
            // The original is recovered as price / (1 - discount), e.g. 6.00 with discount 0.4
            // gives 10.00, then converted per month like the shown price.
            if (item.discount > 0.009) {
                double paidFraction = 1 - item.discount;
                // A paid fraction near zero would make the division explode, so in that case the
                // label keeps whatever text it had.
                if (paidFraction > 0.001) {
                    double originalPrice = calculatePerMonthPrice(period, priceInfo.price / paidFraction);
                    priceViewHolder.originalPriceText.setText(currency.getSymbol() + decimalFormat.format(originalPrice));
                }
            } else {
                priceViewHolder.originalPriceText.setVisibility(View.GONE);
            }
        } else {
            TrialViewHolder trialViewHolder = (TrialViewHolder) viewHolder;

            // days_trial takes trialDays as its format argument.
            String periodText = activity.getString(R.string.days_trial, item.trialDays);

            trialViewHolder.periodText.setText(periodText);
        }

    }
}
