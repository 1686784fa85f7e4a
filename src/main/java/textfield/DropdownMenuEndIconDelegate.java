package textfield;

import android.widget.AutoCompleteTextView;

/** The dropdown-menu end-icon mode, with its field. */
public class DropdownMenuEndIconDelegate extends EndIconDelegate {
    public AutoCompleteTextView autoCompleteTextView;

    public DropdownMenuEndIconDelegate(EndCompoundLayout endLayout) {
        super(endLayout);
    }
}
