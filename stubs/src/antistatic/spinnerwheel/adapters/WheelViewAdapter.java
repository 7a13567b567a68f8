// Stand-in for the item source of the android-spinnerwheel widget
// (antistatic.spinnerwheel.adapters.WheelViewAdapter): what a wheel shows, as item count and text.
package antistatic.spinnerwheel.adapters;

public interface WheelViewAdapter {
    /** How many items the wheel can turn through. */
    int getItemsCount();

    /** The text shown for the item at index (0..getItemsCount()-1), or null outside that range. */
    CharSequence getItemText(int index);
}
