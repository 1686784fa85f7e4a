/*
 * Tests the end-icon delegates of a text field's end layout: when the clear-text icon shows and
 * what a click on it does, how the basic delegate handles long clicks in mode 0, and how touch
 * exploration sets the icon's accessibility importance. Each test drives a delegate by calling its
 * hooks directly, in the order the field would, and idles the main looper so any animations finish
 * before the icon is checked.
 */
package textfield;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.text.InputType;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EndIconDelegateTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new test instance for each test, so each test gets its own end layout.
     */
    private final EndCompoundLayout end = new EndCompoundLayout(context);

    private static void idle() {
        // 500 ms of idle time lets the icon's show and hide animations run to the end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void clearTextIconShowsWithFocusAndTextAndClears() {
        EditText field = new EditText(context);
        ClearTextEndIconDelegate delegate = new ClearTextEndIconDelegate(end);
        delegate.setUp();
        delegate.onEditTextAttached(field);
        assertFalse(end.isEndIconVisible());
        field.setText("abc");
        delegate.afterEditTextChanged();
        idle();
        // Text without focus is not enough to show the clear icon.
        assertFalse(end.isEndIconVisible());
        // The field really takes focus before the listener is told, so the field and the listener
        // agree.
        assertTrue(field.requestFocus());
        delegate.getOnEditTextFocusChangeListener().onFocusChange(field, true);
        idle();
        assertTrue(end.isEndIconVisible());
        // Full alpha shows the fade-in animation has finished.
        assertEquals(1f, end.endIconView.getAlpha(), 0f);
        delegate.getOnIconClickListener().onClick(end.endIconView);
        // The click clears the text, and the change is reported as the field would report it; with
        // no text left the icon hides.
        delegate.afterEditTextChanged();
        idle();
        assertEquals("", field.getText().toString());
        assertFalse(end.isEndIconVisible());
    }

    @Test
    public void basicModeZeroDropsLongClick() {
        end.endIconOnLongClickListener = v -> true;
        end.endIconView.setOnLongClickListener(end.endIconOnLongClickListener);
        // Mode 0 drops the long-click listener and leaves the icon not long-clickable, so a long
        // click does nothing.
        new BasicEndIconDelegate(end, 0).setUp();
        assertNull(end.endIconOnLongClickListener);
        assertFalse(end.endIconView.isLongClickable());
        assertFalse(end.endIconView.performLongClick());
    }

    @Test
    public void touchExplorationSetsIconImportanceOfReadOnlyField() {
        DropdownMenuEndIconDelegate dropdown = new DropdownMenuEndIconDelegate(end);
        dropdown.autoCompleteTextView = new AutoCompleteTextView(context);
        // TYPE_NULL makes the dropdown field read-only, which is the only case where exploration
        // changes the icon's importance.
        dropdown.autoCompleteTextView.setInputType(InputType.TYPE_NULL);
        TouchExplorationListener listener = new TouchExplorationListener(dropdown);
        listener.onTouchExplorationStateChanged(true);
        // 2 is IMPORTANT_FOR_ACCESSIBILITY_NO while exploration is on; 1 (YES) comes back when it
        // is off.
        assertEquals(2, end.endIconView.getImportantForAccessibility());
        listener.onTouchExplorationStateChanged(false);
        assertEquals(1, end.endIconView.getImportantForAccessibility());
        dropdown.autoCompleteTextView.setInputType(InputType.TYPE_CLASS_TEXT);
        listener.onTouchExplorationStateChanged(true);
        // An editable field keeps the icon at YES even while exploration is on.
        assertEquals(1, end.endIconView.getImportantForAccessibility());
    }
}
