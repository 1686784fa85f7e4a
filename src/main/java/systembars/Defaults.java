package systembars;

/** The navigation bar's default scrims: translucent white on light, translucent grey on dark. */
public final class Defaults {
    public static final int lightScrim = 0xE6FFFFFF;
    public static final int darkScrim = 0x801B1B1B;
}
