package systembars;

/** API 30 styles the window as API 29 does. */
public class Api30Styler extends Api29Styler {
}
