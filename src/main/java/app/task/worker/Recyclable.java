/*
 * A task that can reset its own state so it can be reused.
 */
package app.task.worker;

public interface Recyclable {
    void recycle();
}
