package com.bumptech.glide.load;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Runs a list of header parsers over one stream, rewinding it between attempts.
 */
public final class ImageHeaderParsers {

  /**
   * Asks each parser in turn for the orientation of the image header read from the given
   * stream and returns the first result other than -1, or -1 if none is found.
   */
  public static int getOrientation(
          @NonNull List<ImageHeaderParser> parsers,
          @Nullable InputStream is,
          @NonNull ArrayPool byteArrayPool)
          throws IOException {
    // A null stream returns -1 without asking any parser; an empty list also returns -1.
    if (is == null) {
      return -1;
    }


    // Wrapping adds mark and reset to streams lacking them; without it the reset below would
    // throw.
    if (!is.markSupported()) {
      is = new RecyclableBufferedInputStream(is, byteArrayPool);
    }
    // Each parser reads from the marked position, so the stream is reset after every attempt.
    is.mark(5 * 1024 * 1024);

    // size is read once, so the list must not change during the loop. A parser reading past the 5
    // MiB mark limit can make the reset fail.
    for (int i = 0, size = parsers.size(); i < size; i++) {
      ImageHeaderParser parser = parsers.get(i);
      int orientation;
      try {
        orientation = parser.getOrientation(is, byteArrayPool);
      } finally {
        // The reset runs even when a parser throws, but the exception still ends the loop, so
        // later parsers are not tried.
        is.reset();
      }

      if (orientation != -1) {
        return orientation;
      }
    }
    return -1;
  }

  /**
   * Asks each parser in turn for the type of the image header read from the given stream and
   * returns the first known type, or {@link ImageHeaderParser.ImageType#UNKNOWN}.
   */
  @NonNull
  public static ImageHeaderParser.ImageType getType(
          @NonNull List<ImageHeaderParser> parsers,
          @Nullable InputStream is,
          @NonNull ArrayPool byteArrayPool)
          throws IOException {
    if (is == null) {
      return ImageHeaderParser.ImageType.UNKNOWN;
    }

    // As in getOrientation, wrapping gives reset a buffer to return to; the buffer comes from
    // byteArrayPool.
    if (!is.markSupported()) {
      is = new RecyclableBufferedInputStream(is, byteArrayPool);
    }
    // Each parser reads from the marked position, so the stream is reset after every attempt.
    is.mark(5 * 1024 * 1024);

    for (int i = 0, size = parsers.size(); i < size; i++) {
      ImageHeaderParser parser = parsers.get(i);
      ImageHeaderParser.ImageType type;
      try {
        // Unlike getOrientation, the parsers get only the stream here, not the pool.
        type = parser.getType(is);
      } finally {
        // As in getOrientation, a parser that throws ends the loop after this reset.
        is.reset();
      }

      if (type != ImageHeaderParser.ImageType.UNKNOWN) {
        return type;
      }
    }
    return ImageHeaderParser.ImageType.UNKNOWN;
  }
}
