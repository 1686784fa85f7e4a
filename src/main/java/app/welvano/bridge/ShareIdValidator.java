package app.welvano.bridge;

import java.util.regex.Pattern;

/** Validates share ids of the form ShareStore.createShare makes: s{created}-{8 hex}. */
public final class ShareIdValidator {
    private static final Pattern shareId = Pattern.compile("s[0-9]{1,19}-[0-9a-f]{8}");

    public boolean isValid(String id) {
        return id != null && shareId.matcher(id).matches();
    }
}
