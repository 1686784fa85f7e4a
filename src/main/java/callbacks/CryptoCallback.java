package callbacks;

/** A function of one value. */
public interface CryptoCallback {
    Object evaluate(Object value);
}
