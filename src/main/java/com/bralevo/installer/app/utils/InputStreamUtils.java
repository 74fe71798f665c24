/*
 * Reads a stream to its end into memory and decodes the bytes as UTF-8 text.
 */
package com.bralevo.installer.app.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class InputStreamUtils {

  public static String convertStreamToString(InputStream inputStream) throws IOException {
    ByteArrayOutputStream result = new ByteArrayOutputStream();
    byte[] buffer = new byte[1024];
    int length;
    while ((length = inputStream.read(buffer)) != -1) {
      result.write(buffer, 0, length);
    }
    // The stream is closed here, so callers must not reuse it after this call.
    inputStream.close();
    return result.toString("UTF-8");
  }
}
