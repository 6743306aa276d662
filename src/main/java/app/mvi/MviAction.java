package app.mvi;

/**
 * Marker interface for MVI actions sent to a view model.
 */
public interface MviAction {
}
