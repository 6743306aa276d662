package app.mvi.base;

import app.mvi.MviAction;
import app.mvi.ViewState;
import io.reactivex.Observable;

/**
 * Middleware in the processing pipeline through which actions pass before
 * they are reduced to a ViewState.
 */
public interface Middleware<Action extends MviAction, State extends ViewState> {
    /**
     * Invoked with each action sent to the view model, before it is reduced.
     * <p>
     * The Middleware decides which actions to pass on to the next Middleware in the pipeline,
     * for example with {@link BaseMiddleware#just(MviAction)}.
     *
     * @param action   produced action that needs to be processed.
     * @param oldState oldState of the ViewState that needs to be processed.
     * @return the actions to pass on, wrapped in an RxJava observable
     */
    Observable<Action> process(Action action, State oldState);
}
