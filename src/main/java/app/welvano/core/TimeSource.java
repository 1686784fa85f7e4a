package app.welvano.core;

/** A clock; now() is the current time, boxed. */
public interface TimeSource {
    Object now();
}
