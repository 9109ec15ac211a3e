/*
 * Tests Glide's ImageHeaderParsers helpers, which run a list of ImageHeaderParser instances over
 * one stream to find an image type or an Exif orientation, using arrays from an LruArrayPool. Two
 * hand-built headers cover a markable stream and one that cannot mark or reset. A null stream and
 * plain text cover the unknown cases. A proxy parser that reads one byte and then throws checks
 * that the error propagates and that the stream is rewound.
 */
package com.bumptech.glide.load;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.bumptech.glide.load.ImageHeaderParser.ImageType;
import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool;
import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@LazyApplication(LazyApplication.LazyLoad.ON) // no app: none is needed
@RunWith(RobolectricTestRunner.class)
public class ImageHeaderParsersTest {

    // PNG signature, then the IHDR chunk up to its colour type (2: RGB, no alpha)
    private static final int[] PNG = {0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0, 0, 13, 'I', 'H', 'D', 'R',
            0, 0, 0, 1, 0, 0, 0, 1, 8, 2, 0, 0, 0};
    // SOI, then an APP1 Exif segment: big-endian TIFF header and one IFD entry, orientation (0x112) = 6
    private static final int[] JPEG = {0xFF, 0xD8, 0xFF, 0xE1, 0, 34, 'E', 'x', 'i', 'f', 0, 0,
            'M', 'M', 0, 42, 0, 0, 0, 8, 0, 1, 0x01, 0x12, 0, 3, 0, 0, 0, 1, 0, 6, 0, 0, 0, 0, 0, 0, 0xFF, 0xD9};

    /**
     * A single DefaultImageHeaderParser handles both the PNG and the JPEG header.
     */
    private final List<ImageHeaderParser> parsers = List.of(new DefaultImageHeaderParser());
    private final LruArrayPool pool = new LruArrayPool();

    /**
     * The byte cast keeps the low eight bits, so table values above 127, such as 0xFF, become
     * negative bytes with the same bits.
     */
    private static InputStream stream(int[] values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) bytes[i] = (byte) values[i];
        return new ByteArrayInputStream(bytes);
    }

    /** A stream that cannot mark or reset, as a network stream. */
    private static InputStream unmarkable(int[] values) {
        InputStream in = stream(values);
        // Only read() is overridden, so markSupported() keeps InputStream's false, and the helpers
        // must cope with a stream they cannot rewind.
        return new InputStream() {
            @Override
            public int read() throws IOException {
                return in.read();
            }
        };
    }

    @Test
    public void pngAndJpegGiveTheirTypeAndTheJpegItsExifOrientation() throws IOException {
        assertEquals(ImageType.PNG, ImageHeaderParsers.getType(parsers, stream(PNG), pool));
        // A PNG carries no orientation, so the result is -1.
        assertEquals(-1, ImageHeaderParsers.getOrientation(parsers, stream(PNG), pool));
        assertEquals(ImageType.JPEG, ImageHeaderParsers.getType(parsers, unmarkable(JPEG), pool));
        // A fresh stream is built for each call, since the unmarkable one cannot be rewound after
        // getType.
        assertEquals(6, ImageHeaderParsers.getOrientation(parsers, unmarkable(JPEG), pool));
    }

    @Test
    public void nullStreamAndUnknownBytesGiveUnknown() throws IOException {
        // A null stream yields the unknown results rather than an exception.
        assertEquals(ImageType.UNKNOWN, ImageHeaderParsers.getType(parsers, null, pool));
        assertEquals(-1, ImageHeaderParsers.getOrientation(parsers, null, pool));
        // Text bytes match no known signature, giving UNKNOWN and -1.
        assertEquals(ImageType.UNKNOWN, ImageHeaderParsers.getType(parsers, new ByteArrayInputStream("hello world".getBytes()), pool));
        assertEquals(-1, ImageHeaderParsers.getOrientation(parsers, new ByteArrayInputStream("hello world".getBytes()), pool));
    }

    @Test
    public void aThrowingParserEndsTheSearchWithTheStreamReset() throws IOException {
        // The proxy answers every parser method the same way: it reads one byte from its first
        // argument as an InputStream, then throws.
        ImageHeaderParser throwing = (ImageHeaderParser) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ImageHeaderParser.class}, (proxy, method, args) -> {
                    ((InputStream) args[0]).read();
                    throw new IOException("bad header");
                });
        List<ImageHeaderParser> list = List.of(throwing, new DefaultImageHeaderParser());
        InputStream in = stream(PNG);
        // The IOException escapes; the default parser after it in the list does not turn the
        // failure into a result.
        assertThrows(IOException.class, () -> ImageHeaderParsers.getType(list, in, pool));
        assertThrows(IOException.class, () -> ImageHeaderParsers.getOrientation(list, in, pool));
        // Reading 0x89, the first PNG byte, shows that both calls left the stream at its start
        // despite the byte the proxy consumed.
        assertEquals(0x89, in.read());
    }
}
