package systembars;

import windowstyle.WindowStyler;

/** Edge-to-edge styling as every level has it. */
public class LegacyStyler extends WindowStyler {
}
