/*
 * Callbacks for a prompt's showing, choice, hiding and option labels.
 */
package unnamed;

public interface PromptListener {
    void onShow();
    
    void onSelect(int index, int code);
    
    void onHide();
    
    void setOptions(String[] labels, byte vertical);
}
