/*
 * Holds one share's values in final fields set by the constructor. The photoIndices list is stored
 * by reference, so later changes to the caller's list show through it. Its raw ArrayList type
 * leaves the element type unchecked.
 */
package app.welvano.bridge;

import java.util.ArrayList;

/** A snapshot of one stored share: its manifest counts, its text and the photos still present. */
public final class ShareInfo {
    public final String id;
    public final long createdAt;
    public final int photos;
    public final int notImages;
    public final int tooLarge;
    public final int over;
    public final int unreadable;
    public final String text;
    public final ArrayList photoIndices;

    public ShareInfo(String id, long createdAt, int photos, int notImages, int tooLarge, int over, int unreadable,
            String text, ArrayList photoIndices) {
        this.id = id;
        this.createdAt = createdAt;
        this.photos = photos;
        this.notImages = notImages;
        this.tooLarge = tooLarge;
        this.over = over;
        this.unreadable = unreadable;
        this.text = text;
        this.photoIndices = photoIndices;
    }
}
