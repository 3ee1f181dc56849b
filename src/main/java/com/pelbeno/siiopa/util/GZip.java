/*
 * Converts strings to and from GZIP-compressed bytes, using UTF-8 in both directions so that
 * decompress(compress(s)) returns s. Each call builds its own streams and closes them in a finally
 * block.
 */
package com.pelbeno.siiopa.util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GZip {
    public static byte[] compress(String data) throws IOException {
        ByteArrayOutputStream bos = null;
        try {
            bos = new ByteArrayOutputStream(data.length());
            GZIPOutputStream gzip = new GZIPOutputStream(bos);
            gzip.write(data.getBytes("UTF-8"));
            // Closing the GZIP stream writes its trailer into bos. Reading the bytes before this
            // would give incomplete data.
            gzip.close();
            byte[] compressed = bos.toByteArray();
            return compressed;
        } finally {
            if (bos != null) {
                bos.close();
            }
        }
    }

    public static String decompress(final byte[] compressed) throws IOException {
        ByteArrayInputStream bis = null;
        GZIPInputStream gis = null;
        BufferedReader reader = null;
        try {
            bis = new ByteArrayInputStream(compressed);
            gis = new GZIPInputStream(bis);
            // Decoding with the same charset as compress keeps non-ASCII text intact.
            reader = new BufferedReader(new InputStreamReader(gis, "UTF-8"));
            StringBuilder sb = new StringBuilder();
            int c;
            // read keeps line breaks, so "a\nb" comes back as "a\nb".
            while ((c = reader.read()) != -1) {
                sb.append((char) c);
            }
            return sb.toString();
        } finally {
            // Closing the reader also closes the streams it wraps, so the later closes add
            // nothing.
            if (reader != null) {
                reader.close();
            }
            if (gis != null) {
                gis.close();
            }
            if (bis != null) {
                bis.close();
            }
        }
    }
}
