/*
 * Callbacks for a chosen option id and for a pause request.
 */
package unnamed;

public interface Lifecycle {
    void onChoice(int choice);

    void pause();
}
