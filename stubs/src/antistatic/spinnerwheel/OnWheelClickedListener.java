// Stand-in for antistatic.spinnerwheel.OnWheelClickedListener: told which item of a wheel was
// tapped (the listener decides whether the wheel moves to it).
package antistatic.spinnerwheel;

public interface OnWheelClickedListener {
    void onItemClicked(AbstractWheel wheel, int itemIndex);
}
