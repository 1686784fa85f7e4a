/*
 * The share-folder layout on disk, written by createShare and read back through readShare.
 * listShares, getPhoto and removePhotos go through readShare, so a folder with an invalid name or
 * a missing or bad manifest is invisible to them. deleteShare only checks the id before deleting.
 * The photos count in the manifest is never rewritten: listPhotos derives the present indices from
 * which N.img files exist, so removed photos leave gaps. All state lives in the files; nothing is
 * cached in memory.
 */
package app.welvano.bridge;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.nio.charset.StandardCharsets;
import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.comparisons.ComparisonsKt;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;
import photo.PhotoPicker;

/**
 * Share intents on disk.
 *
 * `{dir}/s<created>-<rand>/` holds the shared text (`text.txt`), photos (`N.img`, the raw bytes
 * as received) and `share.txt` (the manifest: `key=value` lines, written LAST under a staging
 * name and then renamed, so readers only ever see complete shares).
 *
 * Limits. A share keeps at most 60 photos, and all stored shares together at most 180 (the rest
 * are counted as over-cap). Each photo is capped at 20 MB while streaming.
 */
public abstract class ShareStore {

  private static final int maxPhotosPerShare = 60; // photos kept per share; the rest are over-cap

  /**
   * This is 20 MiB, 20971520 bytes, and a longer stream is discarded entirely rather than
   * truncated.
   */
  private static final long maxPhotoBytes = 20L * 1024 * 1024;

  /**
   * Text is cut to 2000 characters after trimming when written, and cut again when read.
   */
  private static final int maxTextLength = 2000;

  /** The image MIME types that are stored as photos. */
  public static final Set imageMimeTypes =
      SetsKt.setOf(
          new String[] {
            "image/jpeg",
            "image/png",
            "image/webp"});

  /**
   * Each public entry point checks the id with this validator before building a path from it.
   */
  public static final ShareIdValidator idValidator = new ShareIdValidator();

  /**
   * Stores one share intent as a new share folder. Items that are not images, over the photo
   * budget, too large or unreadable are not stored, only counted in the manifest.
   */
  public static void createShare(File dir, ArrayList items, String text, long createdAt)
      throws IOException, IllegalAccessException, InvocationTargetException {
    // The text is trimmed before cutting, so whitespace-only text becomes empty and is dropped
    // just below.
    String seizedText =
        text == null ? null : StringsKt.take(StringsKt.trim((CharSequence) text).toString(), maxTextLength);
    if (seizedText != null && seizedText.isEmpty()) {
      seizedText = null;
    }
    // With nothing to store, no folder is created and the call returns quietly.
    if (items.isEmpty() && seizedText == null) {
      return;
    }
    dir.mkdirs();

    // Photos already stored in other shares count against a total of 180.
    int stored = 0;
    for (Object share : listShares(dir)) {
      stored += ((ShareInfo) share).photoIndices.size();
    }
    // Only photos whose files still exist count. For example, 150 stored gives min(60, 30) = 30,
    // while 200 stored gives -20, so every image is counted as over.
    int budget = Math.min(maxPhotosPerShare, 180 - stored);
    // The id is "s", the creation millis, "-" and the first 8 hex digits of a random UUID, so
    // createdAt=5000 gives "s5000-" followed by 8 hex characters. readShare accepts the folder
    // only if idValidator accepts this name.
    String id =
        "s"
            + createdAt
            + "-"
            + StringsKt.take(UUID.randomUUID().toString().replace("-", ""), 8);
    File shareDir = new File(dir, id);
    shareDir.mkdirs();

    int photos = 0, notImages = 0, tooLarge = 0, over = 0, unreadable = 0;
    for (Object element : items) {
      StreamItem item = (StreamItem) element;
      // The MIME type is normalized before lookup: "Image/JPEG; charset=x" becomes "image/jpeg". A
      // null type counts as notImages.
      String mime = null;
      if (item.mimeType != null) {
        String lower = item.mimeType.toLowerCase(Locale.ROOT);
        int cut = lower.indexOf(';');
        if (cut != -1) {
          lower = lower.substring(0, cut);
        }
        mime = StringsKt.trim((CharSequence) lower).toString();
      }
      if (mime == null || !ShareStore.imageMimeTypes.contains(mime)) {
        notImages++;
        continue;
      }
      // The budget is checked only after the image test, so non-images never use it up.
      if (budget <= 0) {
        over++;
        continue;
      }
      // The file is named by the count of successes so far, so stored photos are 0..photos-1 at
      // creation. A failed attempt's file is deleted and its name reused by the next image.
      File part = new File(shareDir, photos + ".img");
      ReadStatus status;
      try {
        // Opening the stream is deferred to here, and a null stream means the provider gave no
        // bytes.
        InputStream input = (InputStream) item.source.invoke();
        if (input == null) {
          status = ReadStatus.UNREADABLE;
        } else {
          long total;
          try {
            FileOutputStream output = new FileOutputStream(part);
            try {
              byte[] buf = new byte[16 * 1024];
              total = 0L;
              int count;
              // Copying goes in 16 KiB chunks, and the chunk that pushes the total past the cap is
              // not written.
              for (; (count = input.read(buf)) >= 0; ) {
                total += count;
                if (total > ShareStore.maxPhotoBytes) {
                  break;
                }
                output.write(buf, 0, count);
              }
              if (total > ShareStore.maxPhotoBytes) {
                output.close();
                part.delete();
              }
            } catch (Throwable thrown) {
              // On failure each stream is closed with close errors added as suppressed, then the
              // throwable is rethrown outward. An Exception lands in the catch below. Any other
              // Throwable escapes createShare and leaves a folder without a manifest, which
              // readShare ignores.
              PhotoPicker.closeAndAddSuppressed(output, thrown);
              throw thrown;
            }
            output.close();
          } catch (Throwable failure) {
            PhotoPicker.closeAndAddSuppressed(input, failure);
            throw failure;
          }
          input.close();
          if (total > ShareStore.maxPhotoBytes) {
            status = ReadStatus.TOO_LARGE;
          } else if (total == 0L) {
            part.delete();
            status = ReadStatus.UNREADABLE;
          } else {
            status = ReadStatus.OK;
          }
        }
      } catch (Exception e) {
        part.delete();
        status = ReadStatus.UNREADABLE;
      }
      // Only a stored photo advances the file index and spends budget.
      switch (status) {
        case OK:
          photos++;
          budget--;
          break;
        case TOO_LARGE:
          tooLarge++;
          break;
        case UNREADABLE:
          unreadable++;
          break;
      }
    }

    // text.txt is written before the manifest, so it is complete by the time the share becomes
    // visible.
    if (seizedText != null) {
      FilesKt.writeText(new File(shareDir, "text.txt"), seizedText, StandardCharsets.UTF_8);
    }

    CollectionsKt.toList(RangesKt.until(0, photos));
    File staging = new File(shareDir, "share.txt.part");
    FilesKt.writeText(staging, String.join("\n", (
        new String[] {
          "v=1",
          "created=" + createdAt,
          "photos=" + photos,
          "notImages=" + notImages,
          "tooLarge=" + tooLarge,
          "over=" + over,
          "unreadable=" + unreadable,
        })), StandardCharsets.UTF_8);
    // If the rename fails, the whole folder is removed and IllegalStateException is thrown, so no
    // half-written share remains.
    if (!staging.renameTo(new File(shareDir, "share.txt"))) {
      FilesKt.deleteRecursively(shareDir);
      throw new IllegalStateException("staging");
    }
  }

  /** Removes one share folder entirely. */
  public static boolean deleteShare(File dir, String id) {
    // An invalid id returns false without touching the disk.
    if (!ShareStore.idValidator.isValid(id)) {
      return false;
    }
    File shareDir = new File(dir, id);
    // A share that is already gone counts as deleted.
    return !shareDir.exists() || FilesKt.deleteRecursively(shareDir);
  }

  /**
   * Removes the given photo indices from one share. A share with no photos left is removed
   * entirely.
   */
  public static boolean removePhotos(File dir, String id, ArrayList indices) {
    if (!ShareStore.idValidator.isValid(id)) {
      return false;
    }
    File shareDir = new File(dir, id);
    ShareInfo snapshot = readShare(shareDir);
    if (snapshot == null) {
      // A folder that exists but has no valid manifest is left in place and reported as failure.
      return !shareDir.exists();
    }

    int photoCount = snapshot.photos;
    for (Object element : indices) {
      int index = ((Number) element).intValue();
      // Indices outside the manifest count are skipped, and duplicates are harmless because
      // deleting a missing file only returns false.
      if (index < 0 || index >= photoCount) {
        continue;
      }
      new File(shareDir, index + ".img").delete();
    }
    // Emptiness is decided by files, not by the manifest. With photos=3, deleting 0 and 2 leaves
    // 1.img, so the share stays and its manifest still says 3.
    if (listPhotos(shareDir, photoCount).isEmpty()) {
      return deleteShare(dir, id);
    }
    return true;
  }

  /** The indices below `photoCount` whose `N.img` file exists. */
  public static ArrayList listPhotos(File shareDir, int photoCount) {
    Iterator iterator = RangesKt.until(0, photoCount).iterator();
    ArrayList indices = new ArrayList();
    while (iterator.hasNext()) {
      Object index = iterator.next();
      if (new File(shareDir, ((Number) index).intValue() + ".img").isFile()) {
        indices.add(index);
      }
    }
    return indices;
  }

  /** Every readable share in `dir`, sorted. */
  public static List listShares(File dir) {
    // A missing or unreadable folder yields an empty list instead of an error.
    File[] files = dir.listFiles();
    if (files == null) {
      files = new File[0];
    }
    ArrayList entries = new ArrayList();
    for (int i = 0, n = files.length; i < n; ) {
      File f = files[i++];
      if (f.isDirectory()) {
        entries.add(f);
      }
    }
    ArrayList snapshots = new ArrayList();
    for (Object element : entries) {
      File entry = (File) element;
      Intrinsics.checkNotNull(entry);
      ShareInfo snapshot = readShare(entry);
      if (snapshot != null) {
        snapshots.add(snapshot);
      }
    }
    // The shares are sorted by the first key function, and the second one breaks ties.
    java.util.Comparator compare =
        ComparisonsKt.compareBy(new Function1[] {
          ProbeFunction.shareCreatedAt,
          ProbeFunction.shareId,
        });
    if (snapshots.size() <= 1) {
      return CollectionsKt.toList(snapshots);
    }
    Object[] array = snapshots.toArray(new Object[0]);
    if (array.length > 1) {
      Arrays.sort(array, compare);
    }
    return ArraysKt.asList(array);
  }

  /** One photo's file, or null (unknown share, bad index, missing file). */
  public static File getPhoto(File dir, String id, int index) {
    if (!ShareStore.idValidator.isValid(id)) {
      return null;
    }
    ShareInfo snapshot = readShare(new File(dir, id));
    // The index is checked against the manifest count first and then against the file, so a
    // removed photo returns null.
    if (snapshot == null || index < 0 || index >= snapshot.photos) {
      return null;
    }
    File file = new File(new File(dir, id), index + ".img");
    return file.isFile() ? file : null;
  }

  /**
   * One share folder; null when its manifest is missing or unparsable. At most 60 photos are
   * accepted, and not every advertised photo has to exist: only the present ones are listed.
   */
  public static ShareInfo readShare(File dir) {
    String dirName = dir.getName();
    // Folder names that fail the validator are treated as not being shares at all.
    if (!ShareStore.idValidator.isValid(dirName)) {
      return null;
    }
    File file = new File(dir, "share.txt");
    if (!file.isFile()) {
      return null;
    }
    try {
      java.util.List lines = FilesKt.readLines(file, StandardCharsets.UTF_8);
      ArrayList pairs = new ArrayList();
      for (Object element : lines) {
        String line = (String) element;
        int cut = line.indexOf('=');
        // Lines without '=' or with an empty key are skipped, and the value keeps everything after
        // the first '=', including further '=' signs. With duplicate keys the last one wins in
        // toMap.
        if (cut > 0) {
          pairs.add(new Pair(line.substring(0, cut), line.substring(cut + 1)));
        }
      }
      java.util.Map props = MapsKt.toMap(pairs);
      // Only manifest version "1" is accepted, and any other or missing version gives null.
      if (!Intrinsics.areEqual(props.get("v"), "1")) {
        return null;
      }
      int photos = parseCount("photos", props);
      // More than 60 photos throws, which the catch below turns into null.
      if (photos > ShareStore.maxPhotosPerShare) {
        throw new IllegalArgumentException("Failed requirement.");
      }
      File textFile = new File(dir, "text.txt");
      if (!textFile.isFile()) {
        textFile = null;
      }
      String text =
          textFile != null
              ? StringsKt.take(FilesKt.readText(textFile, StandardCharsets.UTF_8), maxTextLength)
              : null;
      String id = dir.getName();
      Object created = props.get("created");
      // A missing created key throws here, and a non-numeric one throws in parseLong; both end as
      // null.
      Intrinsics.checkNotNull(created);
      long createdAt = Long.parseLong((String) created);
      int notImages = parseCount("notImages", props);
      int tooLarge = parseCount("tooLarge", props);
      int over = parseCount("over", props);
      int unreadable = parseCount("unreadable", props);
      ArrayList photoIndices = listPhotos(dir, photos);
      return new ShareInfo(id, createdAt, photos, notImages, tooLarge, over, unreadable, text, photoIndices);
    } catch (Exception ignored) {
      return null;
    }
  }

  /** A manifest count; it must lie within 0..100000. */
  public static final int parseCount(String key, Map props) {
    Object raw = props.get(key);
    Intrinsics.checkNotNull(raw);
    int value = Integer.parseInt((String) raw);
    // The accepted range is 0 through 100000 inclusive, so "100001" and negative values throw. A
    // missing key throws at checkNotNull; readShare catches all of these and returns null.
    if (value < 0 || value >= 100001) {
      throw new IllegalArgumentException("Failed requirement.");
    }
    return value;
  }
}
