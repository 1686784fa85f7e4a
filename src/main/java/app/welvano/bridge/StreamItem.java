package app.welvano.bridge;

/** One item of a share intent: its MIME type and the opener for its bytes. */
public final class StreamItem {
  public final String mimeType; // may be null when the sending app gives no type
  public final ContentStreamOpener source; // its stream may be null when the provider gives no bytes

  /**
   * Both fields are kept as given. ShareStore treats a null type as not an image.
   */
  public StreamItem(String mimeType, ContentStreamOpener source) {
    this.mimeType = mimeType;
    this.source = source;
  }
}
