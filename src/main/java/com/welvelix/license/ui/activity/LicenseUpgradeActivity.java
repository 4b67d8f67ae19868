/*
 * Shows the products the presenter loads and sends a tapped row to the presenter for purchase and
 * a restore tap to it for restoring. After that, the presenter drives the screen through the View
 * methods: the spinner, the product list, error dialogs, toasts and three progress dialogs. The
 * activity keeps the tag of each progress dialog so that each hide call dismisses the dialog its
 * matching show call opened. When a licence proves valid, the list and the restore button give way
 * to the already-pro text.
 */
package com.welvelix.license.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welvelix.common.ui.activity.ThemedMvpActivity;
import com.welvelix.common.ui.dialog.ProgressDialogFragment;
import com.welvelix.common.ui.mvp.cache.PresenterBinding;
import com.welvelix.common.ui.view.TitleBar;
import com.welvelix.license.R;
import com.welvelix.license.billing.LicenseManager;
import com.welvelix.license.billing.model.ProductInfo;
import com.welvelix.license.ui.adapter.BottomSpaceItemDecoration;
import com.welvelix.license.ui.adapter.IabInfoAdapter;
import com.welvelix.license.ui.contract.LicenseUpgradeContract;
import com.welvelix.license.ui.dialog.DialogUtils;
import com.welvelix.license.ui.presenter.LicenseUpgradePresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * The licence upgrade screen: lists the products of the app's catalog with their Play prices, buys
 * the one tapped and restores earlier purchases. Whether the user is pro is LicenseManager's call.
 */
@PresenterBinding(presenterClass = LicenseUpgradePresenter.class)
public class LicenseUpgradeActivity extends ThemedMvpActivity<LicenseUpgradeContract.Presenter>
        implements LicenseUpgradeContract.View {

    /**
     * Fragment tags of the four error dialogs, passed to showDialog when each one is shown.
     */
    public static final String TAG_PRICE_LOAD_ERROR = "PriceLoadErrorDialog";
    public static final String TAG_SERVICE_UNAVAILABLE = "GpServiceUnavailableDialog";
    public static final String TAG_ALREADY_PURCHASED = "AlreadyPurchasedDialog";
    public static final String TAG_BILLING_UNAVAILABLE = "BillingUnavailableDialog";

    private IabInfoAdapter adapter;
    private RecyclerView productsView;
    private View loadingView;
    private View alreadyProView;
    private View restoreButton;
    // Tags of the progress dialogs now showing, so each hide dismisses its own.
    private String purchasingTag;
    private String queryingTag;
    private String restoringTag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_license_upgrade);
        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.getConfigure()
                .setTitle(TitleBar.TitleMode.View, R.string.title_upgrade_pro)
                .setBackButton(v -> finish())
                .apply();

        loadingView = findViewById(R.id.pb_loading);
        alreadyProView = findViewById(R.id.tv_already_pro);
        restoreButton = findViewById(R.id.btn_restore);
        // true asks the presenter to show its waiting dialog while the restore runs.
        restoreButton.setOnClickListener(v -> getPresenter().restorePurchases(true));

        productsView = findViewById(R.id.rv_products);
        productsView.setLayoutManager(new LinearLayoutManager(this));
        // The 12 dp gap under each row is converted to pixels and truncated: at density 2.625, 12
        // × 2.625 = 31.5 gives 31 px.
        productsView.addItemDecoration(new BottomSpaceItemDecoration(
                (int) (12 * getResources().getDisplayMetrics().density)));
        adapter = new IabInfoAdapter(this);
        // A tapped row goes to the presenter, which checks it before it buys.
        adapter.listener = item -> getPresenter().verifyAndPurchase(item);
        productsView.setAdapter(adapter);

        // Loading starts last, after the adapter is attached, because showItems writes into the
        // adapter and so needs it to exist when the presenter answers.
        getPresenter().loadItemsByPromotion(LicenseUpgradePresenter.PromotionType.ALL);
    }

    private LicenseUpgradeContract.Presenter getPresenter() {
        // The presenter comes from presenterHolder in the base activity, which creates it from the
        // PresenterBinding annotation.
        return presenterHolder.getPresenter();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void onAlreadyPro() {
        // Only the list, the restore button and the already-pro text change; the loading view
        // keeps its state.
        productsView.setVisibility(View.GONE);
        restoreButton.setVisibility(View.GONE);
        alreadyProView.setVisibility(View.VISIBLE);
    }

    @Override
    public void refreshProStatus() {
        // With no valid licence nothing changes, and the product list stays on screen.
        if (LicenseManager.getInstance(this).hasValidLicense()) {
            onAlreadyPro();
        }
    }

    @Override
    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * The adapter shows the recommended product in the last row, so it is moved there.
     */
    @Override
    public void showItems(List<ProductInfo> items, int recommendedIndex) {
        // The caller's list is copied so that moving a row does not reorder the presenter's own
        // list.
        List<ProductInfo> rows = new ArrayList<>(items);
        // A negative or too-large index, for example -1 when no product is recommended, leaves the
        // order as it is.
        if (recommendedIndex >= 0 && recommendedIndex < rows.size()) {
            // For rows [A, B, C] and index 0, A is removed and added at the end, which gives [B,
            // C, A].
            rows.add(rows.remove(recommendedIndex));
        }
        adapter.updateItems(rows, recommendedIndex);
        // The whole data set is redrawn, because any row may have moved.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showItemsLoadFailed() {
        // This subclass closes the screen when the dialog is dismissed.
        new PriceLoadErrorDialogFragment().showDialog(this, TAG_PRICE_LOAD_ERROR);
    }

    @Override
    public void showNetworkUnavailable() {
        Toast.makeText(this, R.string.msg_network_unavailable, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showServiceUnavailable() {
        new ServiceUnavailableDialogFragment().showDialog(this, TAG_SERVICE_UNAVAILABLE);
    }

    @Override
    public void showQueryFailed() {
        // A failed query is shown to the user as the billing-unavailable dialog.
        new BillingUnavailableDialogFragment().showDialog(this, TAG_BILLING_UNAVAILABLE);
    }

    @Override
    public void showPurchaseInvalid() {
        // An invalid purchase is shown with the already-purchased dialog; its contact-us button
        // opens a mail chooser.
        new AlreadyPurchasedDialogFragment().showDialog(this, TAG_ALREADY_PURCHASED);
    }

    @Override
    public void showError(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showNoPurchaseFound() {
        Toast.makeText(this, R.string.msg_no_purchase_found, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showPurchasingProgress(String tag) {
        // The tag is stored so that hidePurchasingProgress can find this dialog again.
        purchasingTag = showProgress(tag);
    }

    @Override
    public void hidePurchasingProgress() {
        // Dismisses the dialog under the tag that the last showPurchasingProgress stored.
        DialogUtils.dismissDialog(this, purchasingTag);
    }

    @Override
    public void showQueryingProgress(String tag) {
        queryingTag = showProgress(tag);
    }

    @Override
    public void hideQueryingProgress() {
        DialogUtils.dismissDialog(this, queryingTag);
    }

    @Override
    public void showRestoringProgress(String tag) {
        restoringTag = showProgress(tag);
    }

    @Override
    public void hideRestoringProgress() {
        DialogUtils.dismissDialog(this, restoringTag);
    }

    /**
     * The progress dialog is created and shown under the same tag, so DialogUtils.dismissDialog
     * can find it by that tag; the tag is returned as given.
     */
    private String showProgress(String tag) {
        new ProgressDialogFragment.Builder(this).setMessage(R.string.msg_please_wait).create(tag)
                .showDialog(this, tag);
        return tag;
    }

    public static class PriceLoadErrorDialogFragment extends DialogUtils.PriceLoadErrorDialog {
        // Without prices there is nothing to buy, so the screen closes with the message.
        @Override
        protected void onDialogDismissed() {
            // getActivity is null once the fragment is detached, and then there is no screen to
            // close.
            FragmentActivity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        }
    }

    /**
     * These dialogs are public static nested classes so the fragment manager can create them again
     * after a configuration change.
     */
    public static class ServiceUnavailableDialogFragment extends DialogUtils.GpServiceUnavailableDialog {
    }

    public static class BillingUnavailableDialogFragment extends DialogUtils.BillingUnavailableDialog {
    }

    public static class AlreadyPurchasedDialogFragment extends DialogUtils.AlreadyPurchasedDialog {
        @Override
        protected void onContactUsClick() {
            // The library knows no support address: the user's mail app opens to write one.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "", null));
            // The chooser lets the user pick which mail app to write from, with the contact-us
            // text as its title.
            startActivity(Intent.createChooser(intent, getString(R.string.contact_us)));
        }
    }
}
