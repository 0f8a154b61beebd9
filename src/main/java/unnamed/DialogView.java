/*
 * Callbacks a dialog receives for pointer presses and moves, keys and cancel.
 */
package unnamed;

public interface DialogView {
    void onPointerDown(int x, int y, int pressing);

    void onPointerMove(int x, int y);

    void onKeyPress(int key);

    void onCancel();
}
