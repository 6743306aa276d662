package app.mvi;

/**
 * Marker for the immutable state a screen renders; a reducer turns the previous state and an
 * action into the next one.
 */
public interface ViewState {
}
