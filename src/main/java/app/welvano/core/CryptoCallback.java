package app.welvano.core;

/** A function of one value. */
public interface CryptoCallback {
    Object invoke(Object value);
}
