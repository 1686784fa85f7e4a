package app.welvano.merchant;

public final class BuildConfig {
}
