/*
 * Wraps one BillingClient for subscription purchases: the constructor connects, and a successful
 * setup fills a SKU-details cache and replays owned purchases into LiveData. launchPurchaseFlow
 * checks readiness and builds flow params, adding upgrade params when another purchase in the same
 * group is active. It returns a Single that stays open until onPurchasesUpdated, handlePurchases
 * or onAcknowledged resolves it. pendingRequest, pendingSubject and purchaseInFlight are shared by
 * those callbacks and allow one flow at a time. Disconnects and failed setups retry on the main
 * looper with doubling delays.
 */
package app.billing.purchase;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.billing.util.BillingUtils;
import app.billing.util.PurchaseResultMapper;
import app.billing.util.PurchaseVerifier;

import com.google.gson.Gson;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.milevo.toast.file.billing.domain.entity.InAppBillingError;
import com.milevo.toast.file.billing.domain.entity.SkuState;
import com.milevo.toast.file.billing.domain.entity.SubscriptionGroup;
import com.milevo.toast.file.billing.domain.entity.PurchaseDetail;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.SingleSubject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Registered as the client's purchase listener, its connection listener and the SKU-details
 * listener, so all three kinds of callback arrive on this one object.
 */
public class PurchaseHelper
    implements PurchasesUpdatedListener, BillingClientStateListener, SkuDetailsResponseListener {
    /**
     * Volatile so the double-checked lock in getInstance publishes a fully built instance to other
     * threads.
     */
    private static volatile PurchaseHelper instance;

    /**
     * Main-looper handler used only to post delayed reconnects.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final BillingClient billingClient;

    /**
     * Filled by onSkuDetailsResponse and keyed by SKU id; it stays empty until the first
     * successful details query, so lookups return null before then.
     */
    private final Map<String, SkuDetails> skuDetailsMap = new HashMap<>();
    /**
     * Only the file-manager SKU writes here; see updateSkuState.
     */
    private final MutableLiveData<SkuState> skuStateLiveData = new MutableLiveData<>();
    /**
     * Starts false and is replaced by the outcome of each purchase-history query.
     */
    private final MutableLiveData<Boolean> freeTrialLiveData = new MutableLiveData<>(false);

    private final String fileManagerSkus;
    private final List<String> storageSkus;
    private final List<String> driveSkus;
    private final List<String> deviceSkus;

    private final PublishSubject<List<SkuDetails>> skuDetailsSubject = PublishSubject.create();
    private final PublishSubject<Purchase> purchaseSubject = PublishSubject.create();

    /**
     * Set only after launchBillingFlow returns code 0 and cleared by onPurchasesUpdated; while it
     * is set, new launches fail at once.
     */
    private final AtomicBoolean purchaseInFlight = new AtomicBoolean(false);
    /**
     * Describes the flow in progress; completePendingPurchase and the null-list branch of
     * onPurchasesUpdated consume it and null it.
     */
    private PurchaseDetail pendingRequest;
    private SingleSubject<PurchaseDetail> pendingSubject;
    /**
     * Next reconnect delay in milliseconds; scheduleReconnect doubles it and a successful setup
     * resets it to 1000.
     */
    private long retryDelayMs = 1000L;

    private PurchaseHelper(@NonNull Application application) {
        // The SKU ids are read once here: the file-manager entry is a single id, while the other
        // three groups are lists.
        fileManagerSkus = BillingUtils.getFileManagerName(application);
        storageSkus = BillingUtils.getStorageSkus(application);
        driveSkus = BillingUtils.getDriveSkus(application);
        deviceSkus = BillingUtils.getDeviceSkus(application);

        billingClient = BillingClient.newBuilder(application)
            .enablePendingPurchases()
            .setListener(this)
            .build();
        // The connection starts as soon as the instance is built; its result arrives in
        // onBillingSetupFinished or onBillingServiceDisconnected.
        billingClient.startConnection(this);

        pendingRequest = null;
    }

    /**
     * Each purchase in state 1 with a valid signature is handled one of two ways. If already
     * acknowledged, it completes the pending flow at once. Otherwise it is acknowledged first and
     * completes later in onAcknowledged. A null list is logged and ignored.
     */
    private void handlePurchases(List<Purchase> purchases) {
        if (purchases == null) {
            BaseLog.d("Empty purchase list.");
            return;
        }

        for (Purchase purchase : purchases) {
            // Only the first SKU of each purchase is used anywhere in this class.
            String productId = purchase.getSkus().get(0);

            if (purchase.getPurchaseState() == 1) {
                if (!PurchaseVerifier.verifyPurchase(purchase)) {
                    BaseLog.d("Invalid signature on SKU " + productId);
                    // Skipping here also skips the SKU-state update below for this purchase.
                    continue;
                }

                if (purchase.isAcknowledged()) {
                    completePendingPurchase(purchase);
                } else {
                    AcknowledgePurchaseParams acknowledgeParams = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                    billingClient.acknowledgePurchase(
                        acknowledgeParams, billingResult -> onAcknowledged(productId, purchase, billingResult)
                    );
                }
            }

            // Runs for purchases in any state, so a purchase not in state 1 still has its state
            // mapped through PurchaseResultMapper.
            updateSkuStateFromPurchase(purchase);
        }
    }

    /**
     * Runs a synchronous subscription query and keeps purchases whose first SKU is in productIds;
     * any non-zero code gives an empty list. Example: productIds [a, b] with owned purchases of b
     * and c yields only the b purchase.
     */
    private List<Purchase> queryActivePurchases(List<String> productIds) {
        Purchase.PurchasesResult queryResult = billingClient.queryPurchases("subs");
        BillingResult billingResult = queryResult.getBillingResult();

        if (billingResult.getResponseCode() != 0) {
            BaseLog.d("Problem getting purchases: " + billingResult.getDebugMessage());
            return Collections.emptyList();
        }

        List<Purchase> activePurchases = new ArrayList<>();
        List<Purchase> purchases = queryResult.getPurchasesList();
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                if (productIds.contains(purchase.getSkus().get(0))) {
                    activePurchases.add(purchase);
                }
            }
        }
        return activePurchases;
    }

    /**
     * Requests details for every known SKU in one batch; the answer comes back through
     * onSkuDetailsResponse.
     */
    private void querySkuDetails() {
        List<String> skuList = allSkus();
        if (skuList.isEmpty()) {
            return;
        }

        SkuDetailsParams params = SkuDetailsParams.newBuilder()
            .setType("subs")
            .setSkusList(skuList)
            .build();
        billingClient.querySkuDetailsAsync(params, this);
    }

    private void queryPurchaseHistory() {
        // The records go to onHistoryResponse, which sets the free-trial flag.
        billingClient.queryPurchaseHistoryAsync("subs", (billingResult, purchaseHistoryRecords) -> onHistoryResponse(billingResult, purchaseHistoryRecords));
    }

    /**
     * The doubled value is stored after each post, so the posted delays run 1000, 2000, 4000 …
     * 512000 ms and then stay at the 900000 ms cap.
     */
    private void scheduleReconnect() {
        mainHandler.postDelayed(() -> reconnect(), retryDelayMs);
        retryDelayMs = Math.min(retryDelayMs * 2, 900000L);
    }

    /**
     * SKUs other than the file-manager one are ignored, so skuStateLiveData reflects that
     * subscription alone.
     */
    private void updateSkuState(@NonNull String sku, SkuState state) {
        if (isFileManagerSku(sku)) {
            skuStateLiveData.setValue(state);
        }
    }

    private void updateSkuStateFromPurchase(@NonNull Purchase purchase) {
        String sku = purchase.getSkus().get(0);
        updateSkuState(sku, PurchaseResultMapper.toSkuState(purchase));
    }

    /**
     * Resolves the waiting Single, and emits on purchaseSubject, only when the purchase's first
     * SKU equals the requested package name ignoring case. pendingRequest is cleared either way,
     * so a later matching purchase cannot complete this request.
     */
    private void completePendingPurchase(Purchase purchase) {
        SingleSubject<PurchaseDetail> singleSubject = pendingSubject;
        if (singleSubject != null && pendingRequest != null) {
            if (purchase.getSkus().get(0).equalsIgnoreCase(pendingRequest.getPackageName())) {
                purchaseSubject.onNext(purchase);
                singleSubject.onSuccess(pendingRequest);
            }
        }

        pendingRequest = null;
    }

    /**
     * Order is the file-manager SKU first, then the storage, drive and device lists.
     */
    private List<String> allSkus() {
        List<String> skuList = new ArrayList<>();
        skuList.add(fileManagerSkus);
        skuList.addAll(storageSkus);
        skuList.addAll(driveSkus);
        skuList.addAll(deviceSkus);
        return skuList;
    }

    /**
     * Lazily creates the single instance; the application argument is used only by the call that
     * builds it.
     */
    public static PurchaseHelper getInstance(@NonNull Application application) {
        if (instance == null) {
            synchronized (PurchaseHelper.class) {
                if (instance == null) {
                    instance = new PurchaseHelper(application);
                }
            }
        }

        return instance;
    }

    /**
     * Returns the first active purchase in the same group as sku, querying only that group's SKUs;
     * the file-manager SKU and unknown SKUs give null.
     */
    @Nullable
    private Purchase findPurchase(String sku) {
        if (isFileManagerSku(sku)) {
            return null;
        }

        List<Purchase> purchaseList = null;
        if (isStorageSku(sku)) {
            purchaseList = queryActivePurchases(storageSkus);
        } else if (isDriveSku(sku)) {
            purchaseList = queryActivePurchases(driveSkus);
        } else if (isDeviceSku(sku)) {
            purchaseList = queryActivePurchases(deviceSkus);
        }

        if (purchaseList != null && !purchaseList.isEmpty()) {
            return purchaseList.get(0);
        } else {
            return null;
        }
    }

    /**
     * Takes the cached title and cuts it before the last '(' and the character just ahead of it.
     * Example: "Pro Plan (App)" has '(' at index 9, so substring(0, 8) gives "Pro Plan". It
     * returns null when the details are not cached, the title is empty or it has no '('.
     */
    private String getSkuTitle(String sku) {
        SkuDetails skuDetails = getSkuDetails(sku);
        if (skuDetails == null) {
            return null;
        }

        String title = skuDetails.getTitle();
        if (TextUtils.isEmpty(title)) {
            return null;
        }
        int index = title.lastIndexOf('(');
        if (index > -1) {
            return title.substring(0, index - 1);
        }

        return null;
    }

    private boolean isDeviceSku(String sku) {
        return deviceSkus.contains(sku);
    }

    private boolean isDriveSku(String sku) {
        return driveSkus.contains(sku);
    }

    private boolean isFileManagerSku(String sku) {
        return fileManagerSkus.equals(sku);
    }

    private boolean isStorageSku(String sku) {
        return storageSkus.contains(sku);
    }

    /**
     * Code 0 gives true. Code -1 schedules a reconnect and returns false without logging. Any
     * other code is logged and returns false.
     */
    private boolean isSubscriptionSupported() {
        BillingResult billingResult = billingClient.isFeatureSupported("subscriptions");
        int responseCode = billingResult.getResponseCode();

        if (responseCode == -1) {
            scheduleReconnect();
        } else {
            if (responseCode == 0) {
                return true;
            }

            BaseLog.d("isSubscriptionSupported failed " + billingResult.getDebugMessage());
        }

        return false;
    }

    /**
     * Only code 0 marks the SKU acknowledged and completes the pending flow; a failed
     * acknowledgement leaves pendingRequest in place.
     */
    private void onAcknowledged(String sku, Purchase purchase, BillingResult billingResult) {
        if (billingResult.getResponseCode() == 0) {
            updateSkuState(sku, SkuState.PURCHASED_AND_ACKNOWLEDGED);
            completePendingPurchase(purchase);
        }
    }

    /**
     * Sets the flag true when any record's first SKU is the file-manager SKU, and false otherwise,
     * including for a null or empty list; the billing result is not checked.
     */
    private void onHistoryResponse(BillingResult billingResult, List purchaseHistoryRecords) {
        if (purchaseHistoryRecords == null || purchaseHistoryRecords.isEmpty()) {
            freeTrialLiveData.setValue(false);
            return;
        }

        boolean freeTrial = false;
        // The parameter is an untyped List, so it is cast here to iterate the records.
        for (PurchaseHistoryRecord purchaseHistoryRecord : (List<PurchaseHistoryRecord>) purchaseHistoryRecords) {
            if (fileManagerSkus.equals(purchaseHistoryRecord.getSkus().get(0))) {
                freeTrial = true;
                break;
            }
        }

        freeTrialLiveData.setValue(freeTrial);
    }

    private void reconnect() {
        billingClient.startConnection(this);
    }

    /**
     * Fails at once with InAppBillingError if the client is not ready, subscriptions are
     * unsupported, another flow is in flight or the SKU's details were never cached. After a
     * successful launch it returns a Single that later callbacks complete.
     */
    public Single<PurchaseDetail> launchPurchaseFlow(Activity activity, @NonNull String newSku) {
        if (!billingClient.isReady()
            || !isSubscriptionSupported()
            || purchaseInFlight.get()) {
            return Single.error(new InAppBillingError());
        }

        SkuDetails skuDetails = getSkuDetails(newSku);
        if (skuDetails == null) {
            BaseLog.d("SkuDetails not found for: " + newSku);
            return Single.error(new InAppBillingError());
        }

        BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
        builder.setSkuDetails(skuDetails);

        // Only file-manager purchases carry a random account id and a JSON profile id such as
        // {"freeTrial":true}; the value is true when the history check found no earlier
        // file-manager record.
        if (isFileManagerSku(newSku)) {
            builder.setObfuscatedAccountId(UUID.randomUUID().toString());
            builder.setObfuscatedProfileId(new Gson().toJson(new FreeTrialInfo(freeTrialLiveData.getValue() == Boolean.FALSE)));
        }

        // Any purchase found here is in newSku's group, since findPurchase queries only that
        // group.
        Purchase oldPurchase = findPurchase(newSku);
        if (oldPurchase != null) {
            String oldSku = oldPurchase.getSkus().get(0);
            // A different acknowledged SKU of the same group is replaced by the new one.
            if (!oldSku.contains(newSku)
                && oldPurchase.getPurchaseState() == 1 && oldPurchase.isAcknowledged()) {
                builder.setSubscriptionUpdateParams(BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                    .setOldSkuPurchaseToken(oldPurchase.getPurchaseToken()).setReplaceSkusProrationMode(4).build());
            }
        }

        // This result only says whether the flow opened; the purchase outcome arrives later in
        // onPurchasesUpdated.
        BillingResult billingResult = billingClient.launchBillingFlow(activity, builder.build());
        int responseCode = billingResult.getResponseCode();

        if (responseCode == 0) {
            // The flag and pending state are set only after a successful launch, so a failed
            // launch leaves no request waiting.
            purchaseInFlight.set(true);

            pendingRequest = PurchaseDetail.builder()
                .categoryName(BillingUtils.getCategoryName(activity, newSku))
                .title(getSkuTitle(newSku))
                .packageName(newSku)
                .previousTitle(oldPurchase == null ? null : getSkuTitle(oldPurchase.getSkus().get(0)))
                .build();

            // A new subject replaces any earlier one; hide() keeps callers from completing it
            // themselves.
            pendingSubject = SingleSubject.create();
            return pendingSubject.hide();
        } else {
            BaseLog.d("Billing flow failed: + " + billingResult.getDebugMessage());
            return Single.error(new InAppBillingError());
        }
    }

    /**
     * Starts the async history query, then runs the synchronous owned-subscriptions query and
     * passes the result to handlePurchases, which also completes a pending flow when one matches.
     */
    public void restorePurchases() {
        queryPurchaseHistory();

        Purchase.PurchasesResult queryResult = billingClient.queryPurchases("subs");
        BillingResult billingResult = queryResult.getBillingResult();

        int responseCode = billingResult.getResponseCode();
        if (responseCode != 0) {
            BaseLog.d("Problem getting subscriptions: " + billingResult.getDebugMessage());
        } else {
            handlePurchases(queryResult.getPurchasesList());
        }
    }

    /**
     * Implements {@link SkuDetailsResponseListener}
     */
    @Override
    public void onSkuDetailsResponse(@NonNull BillingResult billingResult,
                  @Nullable List<SkuDetails> skuDetailsList) {
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();

        if (responseCode != 0) {
            BaseLog.d("onSkuDetailsResponse: " + responseCode + " " + debugMessage);
            return;
        }

        // Stream subscribers get the raw list before the cache is updated, and a repeated SKU
        // overwrites its earlier cache entry.
        if (skuDetailsList != null && !skuDetailsList.isEmpty()) {
            skuDetailsSubject.onNext(skuDetailsList);

            for (SkuDetails skuDetails : skuDetailsList) {
                String sku = skuDetails.getSku();
                skuDetailsMap.put(sku, skuDetails);
            }
        } else {
            BaseLog.d("onSkuDetailsResponse: Found null or empty SkuDetails." +
                "Check to see if the SKUs you requested are correctly published " +
                "in the Google Play Console."
            );
        }
    }

    /**
     * Implements {@link PurchasesUpdatedListener}
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();

        // Each of these codes errors the waiting Single with the code and then clears the
        // in-flight flag.
        switch (responseCode) {
            case -3:
            case -1:
            case 2:
            case 3:
            case 4:
            case 6:
                // Failed purchase: notify the waiting caller.
                BaseLog.d("BillingResult [" + responseCode + "]: " + debugMessage);

                if (pendingSubject != null) {
                    pendingSubject.onError(new InAppBillingError(responseCode));
                }

                purchaseInFlight.set(false);
                break;
            case 0:
                // With a purchase list, the pending Single is resolved through handlePurchases;
                // without one it succeeds at once with pendingRequest.
                if (purchases != null) {
                    handlePurchases(purchases);
                    purchaseInFlight.set(false);
                } else {
                    if (pendingSubject != null) {
                        pendingSubject.onSuccess(pendingRequest);
                        pendingRequest = null;
                    }

                    purchaseInFlight.set(false);
                }

                break;
            // Any other code only clears the flag; the waiting Single gets no signal from this
            // method.
            default:
                BaseLog.d("BillingResult [" + responseCode + "]: " + debugMessage);
                purchaseInFlight.set(false);
                break;
        }
    }

    /**
     * Returns false when the client is not ready or the lookup throws. Otherwise it is true when
     * iapPackageName is empty and no purchase is active in sku's group. It is also true when both
     * exist and the purchase's first SKU equals iapPackageName ignoring case. Example: a null name
     * with an active purchase gives false.
     */
    public boolean isSkuOwned(String sku, @Nullable String iapPackageName) {
        if (!billingClient.isReady()) {
            return false;
        }

        try {
            Purchase purchase = findPurchase(sku);

            // If iapPackageName is not provided and purchase is null, the state matches. (TRUE)
            if (!TextUtils.isEmpty(iapPackageName) || purchase != null) {
                // If packageName and iapPackageName are not equal, purchase is not owned. (FALSE)
                return (iapPackageName != null &&
                    purchase != null) &&
                    iapPackageName.equalsIgnoreCase(purchase.getSkus().get(0));
            }

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Implements {@link BillingClientStateListener}
     */
    @Override
    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();

        // On success the backoff resets, then details are fetched and owned purchases replayed;
        // any failure schedules a retry at the current delay.
        if (responseCode == 0) {
            retryDelayMs = 1000L;
            querySkuDetails();
            restorePurchases();
        } else {
            BaseLog.d("onBillingSetupFinished: " + responseCode + " " + debugMessage);
            scheduleReconnect();
        }
    }

    /**
     * Implements {@link BillingClientStateListener}
     */
    @Override
    public void onBillingServiceDisconnected() {
        // Every disconnect schedules a reconnect through the same backoff.
        scheduleReconnect();
    }

    public LiveData<SkuState> getSkuState() {
        return skuStateLiveData;
    }

    public LiveData<Boolean> getFreeTrialState() {
        return freeTrialLiveData;
    }

    /**
     * Emits purchases that matched a pending request in completePendingPurchase.
     */
    public Observable<Purchase> getPurchaseStream() {
        return purchaseSubject.hide();
    }

    @Nullable
    public Purchase findPurchaseForGroup(SubscriptionGroup group) {
        List<Purchase> purchaseList = null;
        if (group == SubscriptionGroup.FILE_MANAGER) {
            purchaseList = queryActivePurchases(Collections.singletonList(fileManagerSkus));
        } else if (group == SubscriptionGroup.STORAGE) {
            purchaseList = queryActivePurchases(storageSkus);
        } else if (group == SubscriptionGroup.DRIVE) {
            purchaseList = queryActivePurchases(driveSkus);
        } else if (group == SubscriptionGroup.DEVICE) {
            purchaseList = queryActivePurchases(deviceSkus);
        }

        if (purchaseList != null && !purchaseList.isEmpty()) {
            return purchaseList.get(0);
        } else {
            return null;
        }
    }

    /**
     * This function returns a cached {@link SkuDetails} data.
     * <p>
     * Be sure to make a {@link SkuDetailsParams} request before calling this method.
     */
    public SkuDetails getSkuDetails(String sku) {
        return skuDetailsMap.get(sku);
    }

    /**
     * Backed by a PublishSubject, so subscribers get only the detail lists that arrive after they
     * subscribe.
     */
    public Observable<List<SkuDetails>> getSkuDetailsStream() {
        return skuDetailsSubject.hide();
    }
}
