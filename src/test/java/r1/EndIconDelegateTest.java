package r1;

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
    private final o_2 end = new o_2(context);

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void clearTextIconShowsWithFocusAndTextAndClears() {
        EditText field = new EditText(context);
        ClearTextEndIconDelegate delegate = new ClearTextEndIconDelegate(end);
        delegate.r();
        delegate.m(field);
        assertFalse(end.d());
        field.setText("abc");
        delegate.a();
        idle();
        assertFalse(end.d());
        assertTrue(field.requestFocus());
        delegate.e().onFocusChange(field, true);
        idle();
        assertTrue(end.d());
        assertEquals(1f, end.j.getAlpha(), 0f);
        delegate.f().onClick(end.j);
        delegate.a();
        idle();
        assertEquals("", field.getText().toString());
        assertFalse(end.d());
    }

    @Test
    public void basicModeZeroDropsLongClick() {
        end.r = v -> true;
        end.j.setOnLongClickListener(end.r);
        new BasicEndIconDelegate(end, 0).r();
        assertNull(end.r);
        assertFalse(end.j.isLongClickable());
        assertFalse(end.j.performLongClick());
    }

    @Test
    public void touchExplorationSetsIconImportanceOfReadOnlyField() {
        k_2 dropdown = new k_2(end);
        dropdown.h = new AutoCompleteTextView(context);
        dropdown.h.setInputType(InputType.TYPE_NULL);
        TouchExplorationListener listener = new TouchExplorationListener(dropdown);
        listener.onTouchExplorationStateChanged(true);
        assertEquals(2, end.j.getImportantForAccessibility());
        listener.onTouchExplorationStateChanged(false);
        assertEquals(1, end.j.getImportantForAccessibility());
        dropdown.h.setInputType(InputType.TYPE_CLASS_TEXT);
        listener.onTouchExplorationStateChanged(true);
        assertEquals(1, end.j.getImportantForAccessibility());
    }
}
