package unnamed;

public interface Callback2 {
    void onShow();
    
    void onSelect(int index, int code);
    
    void onHide();
    
    void setOptions(String[] labels, byte vertical);
}
