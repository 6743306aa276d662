/*
 * Runs an MVI loop: dispatched actions enter a PublishSubject, pass on a computation thread
 * through each middleware in list order, and are then reduced on the main thread into the next
 * state stored in viewState. viewState feeds the public stateLiveData through a MediatorLiveData,
 * which drops null states and logs each render. Subclasses supply reduceState, and onCleared
 * disposes every subscription kept through addDisposable.
 */
package app.mvi.viewmodel;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.log.LogBuffer;
import app.mvi.MviAction;
import app.mvi.ViewState;
import app.mvi.base.Middleware;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewModel that handles all view logic for screen.
 *
 * @param <Action>  data class that should represent all users intents for screen
 * @param <State> data class that should represent the view state of the screen
 */
public abstract class BaseViewModel<Action extends MviAction, State extends ViewState> extends ViewModel {
    /**
     * Processor for actions that should be executed
     */
    protected final PublishSubject<Action> actions = PublishSubject.create();
    /**
     * LiveData with viewState
     */
    protected final MutableLiveData<State> viewState = new MutableLiveData<>();
    /**
     * Holds every subscription passed to addDisposable, including each resubscription made after
     * an error.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final MediatorLiveData<State> stateLiveData = new MediatorLiveData<>();
    /**
     * Copied from the constructor argument; list order is the order the middlewares run in.
     */
    private final List<Middleware<Action, State>> middlewares = new ArrayList<>();
    protected final State initialState;


    public BaseViewModel(@NonNull State initialState, @NonNull List<Middleware<Action, State>> middlewares) {
        this.initialState = initialState;
        this.middlewares.addAll(middlewares);
        observeState();
        addDisposable(subscribeActions());
        // LiveData setValue must run on the main thread, so the view model must be constructed
        // there; seeding the state means the first action's middlewares get initialState as
        // oldState.
        viewState.setValue(initialState);
    }

    /**
     * The middleware at index processes the action, and each action it emits is sent to index + 1;
     * past the last index the action is emitted unchanged. With middlewares A and B, if A emits a1
     * and a2 and B passes both through, the pipeline yields both, while if A emits nothing the
     * action is dropped.
     */
    private Observable<Action> runMiddleware(int index, Action action, State oldState) {
        if (index >= middlewares.size()) {

            return Observable.just(action);
        } else {

            return middlewares.get(index).process(action, oldState)
                    .flatMap(middlewareAction -> continueMiddleware(index, oldState, middlewareAction));
        }
    }

    private Disposable subscribeActions() {

        // Serializes dispatch from any thread, runs middlewares off the main thread, then reduces
        // and sets the state on the main thread. An error ends this chain, so onError subscribes a
        // new one.
        return actions
                .toSerialized()
                .observeOn(Schedulers.computation())
                .flatMap(this::applyMiddlewares)
                .doOnNext(this::logAction)
                .serialize()
                .observeOn(AndroidSchedulers.mainThread())
                .map(this::reduceAction)
                .subscribe(viewState::setValue, this::onError);
    }

    private Observable<Action> continueMiddleware(int index, State oldState, Action middlewareAction) throws Exception {
        return runMiddleware(index + 1, middlewareAction, oldState);
    }

    private Observable<Action> applyMiddlewares(Action action) throws Exception {
        // oldState is read when the action enters the pipeline, while reduceAction reads viewState
        // again later, so the two can differ if other actions were reduced in between.
        return runMiddleware(0, action, viewState.getValue());
    }

    private void logAction(Action action) throws Exception {
        log("Middleware: " + action.toString());
    }

    private State reduceAction(Action action) throws Exception {
        return reduceState(viewState.getValue(), action);
    }

    private void renderViewState(State state) {
        // A null state, as when reduceState returns null, is never forwarded to stateLiveData.
        if (state == null) {

            return;
        }
        log("Render viewState: " + state.toString());

        stateLiveData.setValue(state);
    }

    private void observeState() {
        stateLiveData.addSource(viewState, this::renderViewState);
    }

    /**
     * Keeps the disposable so that it is disposed when the view model is cleared
     */
    protected void addDisposable(Disposable disposable) {
        if (disposable == null) {
            log("disposable can't be null");
        } else {
            disposables.add(disposable);
        }
    }

    /**
     * Gives action to viewModel to process
     */
    public void dispatch(Action action) {
        log("Received action: " + action);
        actions.onNext(action);
    }

    public LiveData<State> getStateLiveData() {
        return stateLiveData;
    }

    protected abstract State reduceState(State oldState, Action action);

    protected void onError(Throwable t) {
        log("Error::" + Log.getStackTraceString(t));
        // Subscribing again keeps later dispatched actions flowing after an error terminated the
        // previous chain.
        addDisposable(subscribeActions());
    }

    @Override
    protected void onCleared() {
        disposables.dispose();
    }

    protected void log(String message) {
        // Tags each entry with the runtime subclass's simple name.
        LogBuffer.append(this.getClass().getSimpleName(), message);
    }
}
