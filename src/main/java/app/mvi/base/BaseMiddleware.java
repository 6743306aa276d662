package app.mvi.base;

import app.mvi.MviAction;
import app.mvi.ViewState;
import io.reactivex.Observable;

/**
 * Base implementation of {@link Middleware} that exposes methods
 * like {@link #just(MviAction)} and {@link #empty()} useful for
 * passing through actions as is or filtering out actions respectively.
 */
public abstract class BaseMiddleware<Action extends MviAction, State extends ViewState>
        implements Middleware<Action, State> {

    /**
     * Wraps the action as a one-item stream, so the pipeline hands it unchanged to the next
     * middleware.
     */
    public Observable<Action> just(Action action) {
        return Observable.just(action);
    }

    public Observable<Action> empty() {
        return Observable.empty();
    }
}
