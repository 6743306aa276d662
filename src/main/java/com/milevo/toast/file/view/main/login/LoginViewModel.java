/*
 * Drives the login sequence as a queue of LoginFlow steps and exposes each step's results as
 * LiveData. A serialized subject acts as the trigger: every emission polls the earliest remaining
 * step from a priority queue, starts that step's work and posts the step to flowLiveData for
 * observers. Apart from the APPLEID shortcut in fetchServerToken, nothing here moves on by itself,
 * so callers advance with triggerFlow or jump with resetFlow. The About fetch started in
 * FETCH_INIT_DATA chains into a device search on success, and requestSubscription separately turns
 * a purchase check into a content type event.
 */
package com.milevo.toast.file.view.main.login;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import billing.service.BillingRepository;
import billing.subscription.SignUpUseCase;

import com.milevo.toast.file.application.AppSession;
import com.milevo.toast.file.billing.domain.entity.SkuDetails2;
import com.milevo.toast.file.billing.domain.entity.SubscriptionGroup;
import com.milevo.toast.file.common.architecture.SingleMediatorLiveEvent;
import com.milevo.toast.file.login.LoginConfig;
import com.milevo.toast.file.model.object.InvalidObjectSummary;
import com.milevo.toast.file.model.service.About;
import com.milevo.toast.file.model.service.AuthInfo;
import com.milevo.toast.file.network.FetchDataJobService;
import com.milevo.toast.file.push.FcmRegistrationJobService;
import com.milevo.toast.file.remote.model.DeviceSearchResponse;
import com.milevo.toast.file.repository.ResponseUtils;
import com.milevo.toast.file.repository.Resource;
import com.milevo.toast.file.repository.Status;
import com.milevo.toast.file.repository.device.DriveInfoRepository;
import com.milevo.toast.file.repository.service.DeviceAuthRepository;
import com.milevo.toast.file.repository.service.UserSessionManager;
import com.milevo.toast.file.rtcs.RtcsClient;
import com.milevo.toast.file.view.main.ContentMainFragmentType;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.PriorityQueue;

public class LoginViewModel extends AndroidViewModel {
    /**
     * Updated with postValue, which is allowed from any thread, so the step can be published from
     * whichever thread emits on the trigger.
     */
    private final MediatorLiveData<LoginFlow> flowLiveData = new MediatorLiveData<>();
    /**
     * Fed both directly by loadAuthInfo and by the repository source added in fetchServerToken.
     */
    private final MediatorLiveData<Resource<AuthInfo>> authInfoLiveData = new MediatorLiveData<>();
    private final MediatorLiveData<Resource<InvalidObjectSummary>> invalidObjectLiveData = new MediatorLiveData<>();
    /**
     * Receives the successful About result through applyAboutInfo before the device search starts.
     */
    private final UserSessionManager aboutRepository;
    private final DeviceAuthRepository authRepository;
    private final DriveInfoRepository deviceRepository;
    private final MediatorLiveData<Resource<About>> aboutLiveData = new MediatorLiveData<>();
    private final MediatorLiveData<Resource<DeviceSearchResponse>> deviceSearchLiveData = new MediatorLiveData<>();
    private final MediatorLiveData<Resource<ContentMainFragmentType>> contentTypeLiveData = new SingleMediatorLiveEvent<>();
    private final BillingRepository billingRepository;
    private final SignUpUseCase subscriptionRepository;
    /**
     * Holds the flow trigger subscription and every subscription request; disposed in onCleared.
     */
    private final CompositeDisposable disposables;

    /**
     * Enum values compare by ordinal, so poll always returns the earliest remaining step, whatever
     * the insertion order.
     */
    private PriorityQueue<LoginFlow> flowQueue;
    // Each emission advances the login flow by one step
    private Subject<Integer> flowTrigger;

    /**
     * Runs the next queued step; with an empty queue the emission does nothing.
     */
    public void triggerFlow() {
        flowTrigger.onNext(1);
    }

    /**
     * Called from the constructor. The subscription must exist before the first onNext, because a
     * PublishSubject does not replay earlier emissions; that first emission consumes TUTORIAL, so
     * SETUP_LOGIN is at the head once construction ends.
     */
    private void initFlow() {
        flowQueue = new PriorityQueue<>(new ArrayList<>(Arrays.asList(LoginFlow.values())));
        // toSerialized lets onNext be called from several threads, and a re-entrant call made
        // while a step runs, as in fetchServerToken, is queued and delivered after the current
        // step finishes and has been posted.
        flowTrigger = PublishSubject.<Integer>create().toSerialized();
        disposables.add(flowTrigger.doOnNext(this::processNextFlow).subscribe());
        flowTrigger.onNext(1);
    }

    /**
     * The emitted value is ignored; each emission only means take one step.
     */
    private void processNextFlow(Integer index) throws Exception {
        LoginFlow nextFlow = flowQueue.poll();
        runFlow(nextFlow);
    }

    private void runFlow(LoginFlow nextFlow) {
        // Queue exhausted: nothing runs and no step is posted, so observers keep the last one.
        if (nextFlow == null) {
            return;
        }
        switch (nextFlow) {
            case FETCH_SERVER_TOKEN:
                fetchServerToken();
                break;
            case FETCH_INIT_DATA:
                fetchInitData();
                break;
            case DO_SOME_JOBS:
                registerFcm();
                runBackgroundJobs();
                break;
            case CHECK_PREEMPTIVE_FILES:
                checkPreemptiveFiles();
                break;
            case GO_MAIN_ACTIVITY:
                RtcsClient.getInstance().enable();
                break;
            // These steps have no work here; they are only posted to flowLiveData.
            case TUTORIAL:
            case SETUP_LOGIN:
            default:
                break;
        }
        // Posted once the step's work has been started, not once it finishes; the asynchronous
        // results arrive later through the other LiveData fields.
        flowLiveData.postValue(nextFlow);
    }

    private void registerFcm() {
        FcmRegistrationJobService.registerDevice(
                getApplication().getApplicationContext(),
                null,
                AppSession.getCurrentDeviceId()
        );
    }

    public void observeFlow(@NonNull LifecycleOwner owner, @NonNull Observer<LoginFlow> observer) {
        flowLiveData.observe(owner, observer);
    }

    /**
     * Uses setValue, so it must be called on the main thread; the parsed result replaces whatever
     * the token source last set.
     */
    void loadAuthInfo(String redirectUrl) {
        Resource<AuthInfo> result = authRepository.parseAuthInfo(redirectUrl);
        authInfoLiveData.setValue(result);
    }

    public void runBackgroundJobs() {
        authRepository.refreshAuth();
    }

    public void checkPreemptiveFiles() {
        invalidObjectLiveData.addSource(authRepository.getInvalidObjects(), this::setInvalidObjects);
    }

    public void refreshSession() {
        authRepository.refreshDevices();
    }

    /**
     * Only a successful result with data is applied and followed by a device search; loading and
     * error results are just forwarded by setAboutValue.
     */
    private void handleAboutResult(Resource<About> result) {
        if (result.status == Status.SUCCESS && result.data != null) {
            aboutRepository.applyAboutInfo(getApplication().getApplicationContext(), result.data);
            loadDeviceSearch();
        }
    }

    private void loadDeviceSearch() {
        deviceSearchLiveData.addSource(authRepository.searchDevices(), this::setDeviceSearchValue);
    }

    /**
     * Queues three background fetch kinds, then separately fetches About, whose success chains
     * into the device search.
     */
    private void fetchInitData() {
        FetchDataJobService.enqueueFetch(
                getApplication().getApplicationContext(),
                FetchDataJobService.KIND.MY_USAGE,
                FetchDataJobService.KIND.CONTRACTS,
                FetchDataJobService.KIND.STORAGE_PRODUCTS
        );
        fetchUsageData();
    }

    private void fetchServerToken() {
        // APPLEID logins skip the token fetch: triggerFlow moves straight on to FETCH_INIT_DATA,
        // which the serialized subject runs after this step has been posted.
        if (LoginConfig.getCurrentType() == LoginConfig.TYPE.APPLEID) {
            triggerFlow();
        } else {
            authInfoLiveData.addSource(authRepository.getAuthInfo(), this::setAuthInfo);
        }
    }

    private void fetchUsageData() {
        aboutLiveData.addSource(deviceRepository.fetchAbout(false), this::setAboutValue);
    }

    public LiveData<Resource<About>> getAboutLiveData() {
        return aboutLiveData;
    }

    public LiveData<Resource<AuthInfo>> getAuthInfoLiveData() {
        return authInfoLiveData;
    }

    public LiveData<Resource<DeviceSearchResponse>> getDeviceSearchLiveData() {
        return deviceSearchLiveData;
    }

    public LiveData<Resource<InvalidObjectSummary>> getInvalidObjectLiveData() {
        return invalidObjectLiveData;
    }

    public LiveData<Resource<ContentMainFragmentType>> getContentTypeLiveData() {
        return contentTypeLiveData;
    }

    private void setDeviceSearchValue(Resource<DeviceSearchResponse> resource) {
        deviceSearchLiveData.setValue(resource);
    }

    private void setInvalidObjects(Resource<InvalidObjectSummary> resource) {
        invalidObjectLiveData.setValue(resource);
    }

    private void setAuthInfo(Resource<AuthInfo> resource) {
        authInfoLiveData.setValue(resource);
    }

    /**
     * Forwards every status to observers first, then lets handleAboutResult act on a success.
     */
    private void setAboutValue(Resource<About> resource) {
        aboutLiveData.setValue(resource);
        handleAboutResult(resource);
    }

    /**
     * Emits a ContentMainFragmentType event for the requested type once the purchase check ends.
     * An empty purchase stream becomes SkuDetails2.EMPTY, so the chain still reaches
     * checkSubscription; a failure anywhere, sign up included, becomes an error resource through
     * handleError.
     */
    public void requestSubscription(ContentMainFragmentType type) {
        disposables.add(billingRepository.getPurchaseResult(SubscriptionGroup.FILE_MANAGER)
                .defaultIfEmpty(SkuDetails2.EMPTY)
                .flatMapCompletable(skuDetails -> checkSubscription(type, skuDetails))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> setContentType(type), this::handleError));
    }

    private CompletableSource checkSubscription(ContentMainFragmentType type, SkuDetails2 skuDetails) throws Exception {
        // Only a purchased product with a SKU id triggers sign up, using its title; the sign-up
        // result is discarded and only completion or error matters. Otherwise the type is set here
        // and, because the completable completes, set again by the completion handler in
        // requestSubscription.
        if (skuDetails.getSkuId() != null && skuDetails.isPurchased()) {
            return subscriptionRepository.signUp(skuDetails.getTitle())
                    .flatMapCompletable(orderResult -> Completable.complete());
        } else {
            setContentType(type);
            return Completable.complete();
        }
    }

    private void setContentType(ContentMainFragmentType type) throws Exception {
        contentTypeLiveData.setValue(Resource.success(type));
    }

    private void handleError(Throwable throwable) throws Exception {
        // The error resource carries no data, so observers get only the converted error.
        contentTypeLiveData.setValue(Resource.error(ResponseUtils.toVolleyError(throwable), null));
    }

    /**
     * False when every step has been consumed or when TUTORIAL is still at the head.
     */
    public boolean hasPendingFlow() {
        LoginFlow pendingFlow = flowQueue.peek();
        return pendingFlow != null && pendingFlow != LoginFlow.TUTORIAL;
    }

    /**
     * Keeps the queue when startFlow is already next, otherwise rebuilds it from startFlow through
     * GO_MAIN_ACTIVITY, which can also re-add steps already run; the trigger then runs startFlow.
     * Example: with SETUP_LOGIN at the head, resetFlow(FETCH_INIT_DATA) drops SETUP_LOGIN and
     * FETCH_SERVER_TOKEN and runs FETCH_INIT_DATA. An empty queue peeks null and is always
     * rebuilt.
     */
    public void resetFlow(@NonNull LoginFlow startFlow) {
        LoginFlow firstFlow = flowQueue.peek();
        if (firstFlow != startFlow) {
            flowQueue.clear();
            flowQueue = new PriorityQueue<>(LoginFlow.fromValues(startFlow));
        }
        flowTrigger.onNext(1);
    }

    @Override
    protected void onCleared() {
        authRepository.cancelAll();
        // Clearing the queue makes any later emission poll null and do nothing; disposing then
        // ends the trigger subscription and any pending subscription check.
        flowQueue.clear();
        disposables.dispose();
        super.onCleared();
    }

    /**
     * Private, so instances come only from LoginViewModelFactory.
     */
    private LoginViewModel(
            @NonNull Application application,
            UserSessionManager aboutUseCase,
            DeviceAuthRepository authRepository,
            DriveInfoRepository deviceRepository,
            BillingRepository billingRepository,
            SignUpUseCase subscriptionRepository
    ) {
        super(application);
        aboutRepository = aboutUseCase;
        this.authRepository = authRepository;
        this.deviceRepository = deviceRepository;
        this.billingRepository = billingRepository;
        this.subscriptionRepository = subscriptionRepository;
        // Must be assigned before initFlow, which adds the trigger subscription to it.
        disposables = new CompositeDisposable();
        // Starts the flow during construction by running TUTORIAL.
        initFlow();
    }

    /**
     * Passes its stored repositories to the private constructor when ViewModelProvider asks for a
     * LoginViewModel.
     */
    public static class LoginViewModelFactory implements ViewModelProvider.Factory {
        private final Application application;
        private final UserSessionManager aboutRepository;
        private final DeviceAuthRepository authRepository;
        private final DriveInfoRepository deviceRepository;
        private final BillingRepository billingRepository;
        private final SignUpUseCase subscriptionRepository;

        public LoginViewModelFactory(
                @NonNull Application application,
                @NonNull UserSessionManager aboutRepository,
                @NonNull DeviceAuthRepository authRepository,
                @NonNull DriveInfoRepository deviceRepository,
                BillingRepository billingRepository,
                SignUpUseCase subscriptionRepository
        ) {
            this.application = application;
            this.aboutRepository = aboutRepository;
            this.authRepository = authRepository;
            this.deviceRepository = deviceRepository;
            this.billingRepository = billingRepository;
            this.subscriptionRepository = subscriptionRepository;
        }

        @NonNull
        @SuppressWarnings("unchecked")
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // isAssignableFrom also accepts supertypes of LoginViewModel such as ViewModel; any
            // other class throws with its name in the message.
            if (modelClass.isAssignableFrom(LoginViewModel.class)) {
                return (T) new LoginViewModel(application, aboutRepository, authRepository, deviceRepository, billingRepository, subscriptionRepository);
            }
            throw new IllegalArgumentException("Invalid ViewModel class. ["
                    + modelClass.getName()
                    + "]"
            );
        }
    }
}
