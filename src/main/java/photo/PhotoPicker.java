/*
 * Turns a picked photo into a bounded JPEG and gathers general static helpers. copyPickedPhoto
 * streams a content URI into a temp file with a 20 MiB cap. readResizedJpeg then decodes that file
 * with power-of-two subsampling, applies the EXIF orientation, shrinks the longest edge to at most
 * 1280 and compresses the result to JPEG. Failures in that pipeline surface as RecoveryException
 * with short codes such as "too_large" or "invalid_photo", and sneakyThrow rethrows everything
 * undeclared. The other helpers read theme attributes and saved-state bundles, check features,
 * build proxies and load the emoji set, while subclasses supply the intent, result and view hooks.
 */
package photo;

import text.TextFormat;

import request.RequestContext;
import request.RequestInput;
import request.RequestResult;
import request.SourceInput;

import util.Checks;

import listener.PickerListener;

import source.SourceRequest;

import host.PickerHost;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import androidx.core.os.BundleCompat;

import app.webview.compat.Feature;
import app.webview.compat.FeatureFlags;
import app.webview.compat.FeatureRegistry;

import launch.LaunchContext;

import platform.SuppressionApi;

import app.welvano.bridge.RecoveryException;

import reflection.SuppressedMethod;

import result.ImmediateResult;

import state.SavedState;

import values.CopyResult;
import values.Size;
import kotlin.jvm.internal.Intrinsics;

/**
 * Combines listener and host roles; it has only static helpers and no instance state, and both
 * lifecycle callbacks do nothing unless overridden.
 */
public abstract class PhotoPicker implements PickerListener, PickerHost {
    public PhotoPicker() {
    }

    /**
     * Returns normally for ordinary throwables so the caller may swallow them, and rethrows only
     * the listed fatal kinds. Errors such as VirtualMachineError are thrown as they are, while
     * InterruptedException, being neither Error nor RuntimeException, is wrapped in a
     * RuntimeException.
     */
    public static void rethrowFatal(Throwable tr) {
        if ((tr instanceof VirtualMachineError) || (tr instanceof ThreadDeath) || (tr instanceof InterruptedException) || (tr instanceof ClassCircularityError) || (tr instanceof ClassFormatError) || (tr instanceof IncompatibleClassChangeError) || (tr instanceof BootstrapMethodError) || (tr instanceof VerifyError)) {
            if (tr instanceof Error) {
                throw ((Error) tr);
            }
            if (tr instanceof RuntimeException) {
                throw ((RuntimeException) tr);
            }
            throw new RuntimeException(tr);
        }
    }

    /**
     * Maps an EXIF orientation code to a matrix. Normal, undefined or unknown codes return the
     * very same bitmap instance, which readResizedJpeg relies on when it compares identities to
     * decide what to recycle.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int orientation) {
        Matrix matrix = new Matrix();
        if (orientation == ExifInterface.ORIENTATION_FLIP_HORIZONTAL) {
            matrix.setScale(-1.0f, 1.0f);
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            matrix.setRotate(180.0f);
        } else if (orientation == ExifInterface.ORIENTATION_FLIP_VERTICAL) {
            // Flip-vertical is built as a 180 degree turn followed by a horizontal mirror, which
            // gives the same result as mirroring vertically.
            matrix.setRotate(180.0f);
            matrix.postScale(-1.0f, 1.0f);
        } else if (orientation == ExifInterface.ORIENTATION_TRANSPOSE) {
            matrix.setRotate(90.0f);
            // Transpose and transverse combine a quarter turn with a mirror; postScale applies the
            // mirror after the rotation.
            matrix.postScale(-1.0f, 1.0f);
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            matrix.setRotate(90.0f);
        } else if (orientation == ExifInterface.ORIENTATION_TRANSVERSE) {
            matrix.setRotate(-90.0f);
            matrix.postScale(-1.0f, 1.0f);
        } else if (orientation != ExifInterface.ORIENTATION_ROTATE_270) {
            return bitmap;
        } else {
            matrix.setRotate(-90.0f);
        }
        Bitmap bitmapCreateBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        Intrinsics.checkNotNullExpressionValue(bitmapCreateBitmap, "createBitmap(...)");
        return bitmapCreateBitmap;
    }

    /**
     * Never upscales, because the factor is capped at 1. For 4000x3000 the factor is 1280/4000 =
     * 0.32, giving 1280x960. Each side is kept at least 1, so 10000x1 becomes 1280x1 instead of
     * 1280x0. With 0x0 the division yields Infinity, the factor stays 1 and the size becomes 1x1.
     */
    public static Size computeScaledSize(int i, int i2) {
        double dMin = Math.min(1.0d, 1280.0d / Math.max(i, i2));
        return new Size(Math.max(1, (int) Math.round(i * dMin)), Math.max(1, (int) Math.round(i2 * dMin)));
    }

    /**
     * A null handler yields null instead of a proxy. Otherwise the proxy implements only cls,
     * which Proxy requires to be an interface, and it is loaded with this class's loader.
     */
    public static Object createProxy(Class cls, InvocationHandler invocationHandler) {
        if (invocationHandler == null) {
            return null;
        }
        return cls.cast(Proxy.newProxyInstance(PhotoPicker.class.getClassLoader(), new Class[]{cls}, invocationHandler));
    }

    /**
     * With no primary throwable, a failure in close propagates. With a primary one, a close
     * failure is attached to it as suppressed and is not thrown, so the caller can rethrow the
     * primary. The same-instance check matters because addSuppressed rejects self-suppression.
     */
    public static final void closeAndAddSuppressed(Closeable closeable, Throwable th) throws IOException, IllegalAccessException, InvocationTargetException {
        if (closeable != null) {
            if (th == null) {
                closeable.close();
            } else {
                try {
                    closeable.close();
                } catch (Throwable th2) {
                    if (th != th2) {
                        Integer num = SuppressionApi.version;
                        // When SuppressionApi.version is unknown or at least 19, addSuppressed is
                        // called directly; otherwise the reflective SuppressedMethod is used, and
                        // the step is skipped if that method is null.
                        if (num == null || num.intValue() >= 19) {
                            th.addSuppressed(th2);
                        } else {
                            Method method = SuppressedMethod.method;
                            if (method != null) {
                                method.invoke(th, th2);
                            }
                        }
                    }
                }
            }
        }
    }

    public static byte[] readResizedJpeg(File file) {
        try {
            byte[] byteArray;
            // Size checks come before any decoding; 20971520 bytes is 20 MiB, the same cap
            // copyPickedPhoto enforces while copying.
            if (file.length() == 0) {
                throw new RecoveryException("empty_photo");
            }
            if (file.length() > 20971520) {
                throw new RecoveryException("too_large");
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode fills outWidth and outHeight without allocating pixels.
            // Non-positive values mean the file is not a decodable image.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                throw new RecoveryException("invalid_photo");
            }
            int i = 1;
            // Doubles the sample size until both sides, divided by it, are at most 2560. For
            // 6000x4000 the loop tries 1 and 2, where 6000/2 = 3000 is still too wide, then stops
            // at 4, giving about 1500x1000.
            while (options.outWidth / i > 2560 || options.outHeight / i > 2560) {
                i *= 2;
            }
            BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
            sampleOptions.inSampleSize = i;
            Bitmap bitmapDecodeFile = BitmapFactory.decodeFile(file.getAbsolutePath(), sampleOptions);
            if (bitmapDecodeFile == null) {
                throw new RecoveryException("invalid_photo");
            }
            Bitmap bitmapRotateBitmap = bitmapDecodeFile;
            try {
                try {
                    // Rotation happens before scaling, so computeScaledSize sees the final width
                    // and height. A missing orientation tag counts as normal.
                    bitmapRotateBitmap = rotateBitmap(bitmapDecodeFile, new ExifInterface(file.getAbsolutePath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
                    Size scaledSize = computeScaledSize(bitmapRotateBitmap.getWidth(), bitmapRotateBitmap.getHeight());
                    int height = scaledSize.height;
                    int width = scaledSize.width;
                    if (width != bitmapRotateBitmap.getWidth() || height != bitmapRotateBitmap.getHeight()) {
                        Bitmap bitmapCreateScaledBitmap = Bitmap.createScaledBitmap(bitmapRotateBitmap, width, height, true);
                        Intrinsics.checkNotNullExpressionValue(bitmapCreateScaledBitmap, "createScaledBitmap(...)");
                        // createScaledBitmap can hand back its input, so the old bitmap is
                        // recycled only when a new one was made.
                        if (bitmapCreateScaledBitmap != bitmapRotateBitmap) {
                            bitmapRotateBitmap.recycle();
                        }
                        bitmapRotateBitmap = bitmapCreateScaledBitmap;
                    }
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    // Quality 85. A false return from compress is reported as invalid_photo.
                    if (!bitmapRotateBitmap.compress(Bitmap.CompressFormat.JPEG, 85, byteArrayOutputStream)) {
                        throw new RecoveryException("invalid_photo");
                    }
                    byteArray = byteArrayOutputStream.toByteArray();
                    Intrinsics.checkNotNullExpressionValue(byteArray, "toByteArray(...)");
                    if (bitmapRotateBitmap != bitmapDecodeFile) {
                        bitmapRotateBitmap.recycle();
                    }
                    bitmapDecodeFile.recycle();
                } catch (RecoveryException e) {
                    throw e;
                } catch (Exception unused) {
                    throw new RecoveryException("invalid_photo");
                }
            } catch (Throwable th) {
                if (bitmapRotateBitmap != bitmapDecodeFile) {
                    bitmapRotateBitmap.recycle();
                }
                bitmapDecodeFile.recycle();
                throw th;
            }
            return byteArray;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Calls the static getEmojiConsistencySet reflectively, so a missing class or method, or any
     * other throwable, gives an empty set. The set is returned only if every element is an int[];
     * one element of another type also gives an empty set.
     */
    public static Set loadEmojiConsistencySet() {
        try {
            Object obj = Class.forName("android.text.EmojiConsistency").getMethod("getEmojiConsistencySet", new Class[0]).invoke(null, new Object[0]);
            if (obj == null) {
                return Collections.EMPTY_SET;
            }
            Set set = (Set) obj;
            Iterator it = set.iterator();
            while (it.hasNext()) {
                if (!(it.next() instanceof int[])) {
                    return Collections.EMPTY_SET;
                }
            }
            return set;
        } catch (Throwable unused) {
            return Collections.EMPTY_SET;
        }
    }

    /**
     * From API 34 the typed BundleCompat lookup is used. Earlier versions read the value untyped
     * and keep it only if it is a SavedState, so a missing key or a wrong type both return null.
     */
    public static Object getParcelableCompat(String str, Bundle bundle) {
        if (Build.VERSION.SDK_INT >= 34) {
            return BundleCompat.getParcelable(bundle, str, SavedState.class);
        }
        Object parcelable = bundle.getParcelable(str);
        if (SavedState.class.isInstance(parcelable)) {
            return parcelable;
        }
        return null;
    }

    /**
     * Unlike getParcelableCompat, a missing or non-Bundle value under the key throws instead of
     * returning null.
     */
    public static final Bundle getBundleOrThrow(String str, Bundle bundle) {
        Bundle bundle2 = bundle.getBundle(str);
        if (bundle2 != null) {
            return bundle2;
        }
        throw new IllegalArgumentException(TextFormat.format("No valid saved state was found for the key '", str, "'. It may be missing, null, or not of the expected type. This can occur if the value was saved with a different type or if the saved state was modified unexpectedly."));
    }

    /**
     * Matches features by name; several may share a name. No match throws "Unknown feature", and
     * the result is true if any match reports available or enabled.
     */
    public static boolean checkFeatureSupported(String str) {
        FeatureFlags featureFlags = FeatureRegistry.flags;
        Collection collectionUnmodifiableSet = Collections.unmodifiableSet(Feature.all);
        HashSet hashSet = new HashSet();
        for (Object obj : collectionUnmodifiableSet) {
            String name = ((Feature) obj).name;
            if (name.equals(str)) {
                hashSet.add(obj);
            }
        }
        if (hashSet.isEmpty()) {
            throw new RuntimeException("Unknown feature ".concat(str));
        }
        Iterator it = hashSet.iterator();
        while (it.hasNext()) {
            Feature feature = (Feature) it.next();
            if (feature.isAvailable() || feature.isEnabled()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns an immutable one-element list; obj may be null.
     */
    public static List toSingletonList(Object obj) {
        List listSingletonList = Collections.singletonList(obj);
        Intrinsics.checkNotNullExpressionValue(listSingletonList, "singletonList(...)");
        return listSingletonList;
    }

    /**
     * Copies the URI's content into a temp file named pick-*.photo under the photo-picks folder of
     * the given directory, then hands that file to readResizedJpeg. The temp file is deleted
     * whether this succeeds or fails.
     */
    public static byte[] copyPickedPhoto(ContentResolver contentResolver, Uri uri, File file) {
        try {
            Intrinsics.checkNotNullParameter(uri, "uri");
            File file2 = new File(file, "photo-picks");
            file2.mkdirs();
            File fileCreateTempFile = File.createTempFile("pick-", ".photo", file2);
            try {
                CopyResult copyResult;
                try {
                    InputStream inputStreamOpenInputStream = contentResolver.openInputStream(uri);
                    copyResult = null;
                    if (inputStreamOpenInputStream != null) {
                        try {
                            FileOutputStream fileOutputStream = new FileOutputStream(fileCreateTempFile);
                            try {
                                // Streams in 16 KiB chunks and keeps a running byte total in i.
                                byte[] bArr = new byte[16384];
                                int i = 0;
                                while (true) {
                                    int i2 = inputStreamOpenInputStream.read(bArr);
                                    if (i2 < 0) {
                                        break;
                                    }
                                    i += i2;
                                    // The check runs before the write, so the file never holds
                                    // more than 20971520 bytes. After 1280 full chunks the total
                                    // is exactly the cap and still allowed, and one more byte
                                    // fails with too_large.
                                    if (i > 20971520) {
                                        throw new RecoveryException("too_large");
                                    }
                                    fileOutputStream.write(bArr, 0, i2);
                                }
                            } catch (Throwable th3) {
                                closeAndAddSuppressed(fileOutputStream, th3);
                                throw th3;
                            }
                            fileOutputStream.close();
                        } catch (Throwable th5) {
                            closeAndAddSuppressed(inputStreamOpenInputStream, th5);
                            throw th5;
                        }
                        // Closes the input normally; any close failure reaches the generic catch
                        // and becomes provider_unreadable.
                        closeAndAddSuppressed(inputStreamOpenInputStream, null);
                        copyResult = CopyResult.DONE;
                    }
                    // openInputStream returning null leaves copyResult null, which is reported as
                    // provider_unreadable.
                    if (copyResult == null) {
                        throw new RecoveryException("provider_unreadable");
                    }
                } catch (RecoveryException e) {
                    throw e;
                } catch (Exception e2) {
                    throw new RecoveryException("provider_unreadable");
                }
                Checks.checkReadable(fileCreateTempFile);
                byte[] bArrInvoke = readResizedJpeg(fileCreateTempFile);
                fileCreateTempFile.delete();
                return bArrInvoke;
            } catch (Throwable th) {
                fileCreateTempFile.delete();
                throw th;
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * References are followed (resolveRefs is true). Null means the theme does not define the
     * attribute.
     */
    public static TypedValue resolveThemeAttribute(Context context, int i) {
        TypedValue typedValue = new TypedValue();
        if (context.getTheme().resolveAttribute(i, typedValue, true)) {
            return typedValue;
        }
        return null;
    }

    public static boolean getThemeBoolean(Context context, int i, boolean z) {
        TypedValue themeAttribute = resolveThemeAttribute(context, i);
        // An unset attribute, or one that is not a boolean, falls back
        // to z.
        return (themeAttribute == null || themeAttribute.type != TypedValue.TYPE_INT_BOOLEAN) ? z : themeAttribute.data != 0;
    }

    /**
     * str names the component in the message, and the attribute is shown by its resource name.
     */
    public static TypedValue requireThemeAttribute(Context context, int i, String str) {
        TypedValue themeAttribute = resolveThemeAttribute(context, i);
        if (themeAttribute != null) {
            return themeAttribute;
        }
        throw new IllegalArgumentException(String.format("%1$s requires a value for the %2$s attribute to be set in your app theme. You can either set the attribute in your theme or update your theme to inherit from Theme.MaterialComponents (or a descendant).", str, context.getResources().getResourceName(i)));
    }

    @Override // listener.PickerListener
    public void onAttach() {
    }

    @Override // listener.PickerListener
    public void onDetach() {
    }

    /**
     * Returns null by default; subclasses may override.
     */
    public ImmediateResult getImmediateResult(LaunchContext context, Object input) {
        return null;
    }

    /**
     * Abstract hooks each subclass must supply: the launch intent and result parsing, request and
     * source creation, and view access.
     */
    public abstract Intent createIntent(LaunchContext context, Object input);

    public abstract RequestResult createResult(RequestInput input, RequestContext context);

    public abstract SourceRequest createSourceRequest(SourceInput input, RequestContext context);

    public abstract View findView(int id);

    public abstract boolean hasView();

    public abstract Object parseResult(Intent intent, int code);

    /**
     * The argument is ignored; this behaves like the no-argument constructor.
     */
    public PhotoPicker(int i) {
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic types are erased, so the cast to T does no check and any checked exception
        // escapes undeclared. The RuntimeException return type lets callers write "throw
        // sneakyThrow(th)" so the compiler treats the path as ending.
        throw (T) thrown;
    }
}
