package systembars;

/** The navigation bar's default scrims: translucent white on light, translucent grey on dark. */
public final class Defaults {
    public static final int horizontalPad = 0xE6FFFFFF;
    public static final int verticalPad = 0x801B1B1B;
}
