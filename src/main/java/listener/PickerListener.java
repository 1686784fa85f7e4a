/*
 * Declares two callbacks, onAttach and onDetach, that take no arguments and return nothing.
 */
package listener;

public interface PickerListener {
    void onAttach();

    void onDetach();
}
