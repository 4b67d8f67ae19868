/*
 * Lists the calls between the upgrade screen and its presenter. The presenter takes three requests
 * from the view: load the products of a promotion type, buy a product, and restore purchases. It
 * answers through the View callbacks. Each show*Progress call passes the tag of its dialog and is
 * matched by its hide* call.
 */
package com.welvelix.license.ui.contract;

import android.content.Context;

import com.welvelix.common.ui.mvp.view.MvpView;
import com.welvelix.license.billing.model.ProductInfo;
import com.welvelix.license.ui.presenter.LicenseUpgradePresenter;

import java.util.List;

/**
 * MVP contract of the licence upgrade screen. The progress methods take the tag of their dialog.
 */
public interface LicenseUpgradeContract {
    interface View extends MvpView {
        Context getContext();

        void onAlreadyPro();

        void showLoading();

        void hideLoading();

        /**
         * recommendedIndex is a position in items; the activity treats any index outside the list
         * as no recommendation.
         */
        void showItems(List<ProductInfo> items, int recommendedIndex);

        void showItemsLoadFailed();

        void showNetworkUnavailable();

        void showPurchasingProgress(String tag);

        void hidePurchasingProgress();

        void showServiceUnavailable();

        void showQueryFailed();

        void refreshProStatus();

        void showQueryingProgress(String tag);

        void hideQueryingProgress();

        void showPurchaseInvalid();

        void showError(String message);

        void showRestoringProgress(String tag);

        void hideRestoringProgress();

        void showNoPurchaseFound();
    }

    interface Presenter extends com.welvelix.common.ui.mvp.presenter.Presenter {
        void loadItemsByPromotion(LicenseUpgradePresenter.PromotionType promotionType);

        void verifyAndPurchase(ProductInfo product);

        /**
         * showWaiting tells the presenter whether to show the restoring progress dialog; the
         * restore button passes true.
         */
        void restorePurchases(boolean showWaiting);
    }
}
