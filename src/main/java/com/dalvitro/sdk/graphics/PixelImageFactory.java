package com.dalvitro.sdk.graphics;

import com.dalvitro.sdk.utils.Base64;
import com.dalvitro.sdk.utils.IOUtils;
import com.dalvitro.sdk.utils.Platform;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Picks the implementation from Platform.get(). Platforms other than JavaSwing and Android get a
 * RuntimeException.
 */
public final class PixelImageFactory {
  /**
   * Factory function for creating a {@link PixelImageSwing} or {@link PixelImageAndroid} from a
   * jagged array of pixels.
   * <p>
   * This function supports the following platforms: {@link Platform.JavaSwing} and
   * {@link Platform.Android}.
   * </p>
   * 
   * @param pixels jagged array of pixels.
   * @return PixelImage.
   * @throws RuntimeException if the underlying platform is not supported
   * @throws IllegalArgumentException if the pixel matrix is empty or null
   */
  public static PixelImage fromMatrix(int[][] pixels) {
    Platform platform = Platform.get();
    if (platform instanceof Platform.JavaSwing) {
      return new PixelImageSwing(pixels);
    } else if (platform instanceof Platform.Android) {
      return new PixelImageAndroid(pixels);
    } else {
      throw new RuntimeException("Platform not supported");
    }
  }

  /**
   * Factory function for creating a {@link PixelImageSwing} or {@link PixelImageAndroid} from an
   * input stream.
   * <p>
   * This function supports the following platforms: {@link Platform.JavaSwing} and
   * {@link Platform.Android}.
   * </p>
   * 
   * @param is input stream of the image.
   * @return PixelImage
   * @throws RuntimeException if the underlying platform is not supported
   * @throws IOException if the image could not be read
   */
  public static PixelImage fromInputStream(InputStream is) throws IOException {
    Platform platform = Platform.get();
    if (platform instanceof Platform.JavaSwing) {
      return new PixelImageSwing(is);
    } else if (platform instanceof Platform.Android) {
      return new PixelImageAndroid(is);
    } else {
      throw new RuntimeException("Platform not supported");
    }
  }

  /**
   * Factory function for creating a {@link PixelImageSwing} or {@link PixelImageAndroid} from a
   * file.
   * <p>
   * This function supports the following platforms: {@link Platform.JavaSwing} and
   * {@link Platform.Android}.
   * </p>
   * 
   * @param imagePath path of the file.
   * @return PixelImage
   * @throws RuntimeException if the underlying platform is not supported
   * @throws IOException if the image could not be read
   * @throws IllegalArgumentException if the image path arg is null
   */
  public static PixelImage fromFile(File imagePath) throws IOException {
    Platform platform = Platform.get();
    if (platform instanceof Platform.JavaSwing) {
      return new PixelImageSwing(imagePath);
    } else if (platform instanceof Platform.Android) {
      return new PixelImageAndroid(imagePath);
    } else {
      throw new RuntimeException("Platform not supported");
    }
  }

  /**
   * Factory function for creating a {@link PixelImageSwing} or {@link PixelImageAndroid} from a
   * byte array.
   * <p>
   * This function supports the following platforms: {@link Platform.JavaSwing} and
   * {@link Platform.Android}.
   * </p>
   * 
   * @param data image byte array.
   * @return PixelImage
   * @throws RuntimeException if the underlying platform is not supported
   * @throws IOException if the image data could not be read
   */
  public static PixelImage fromByteArray(byte[] data) throws IOException {
    Platform platform = Platform.get();
    if (platform instanceof Platform.JavaSwing) {
      return new PixelImageSwing(data);
    } else if (platform instanceof Platform.Android) {
      return new PixelImageAndroid(data);
    } else {
      throw new RuntimeException("Platform not supported");
    }
  }
  
  public static PixelImage fromBase64(String base64) throws IOException {
    // Expects bare Base64 with no "data:" prefix. fromURI strips that prefix before calling this.
    return fromByteArray(Base64.getDecoder().decode(base64));
  }
  
  /**
   * Factory function for creating a {@link PixelImageSwing} or {@link PixelImageAndroid} from a
   * URL.
   * <p>
   * This function supports the following platforms: {@link Platform.JavaSwing} and
   * {@link Platform.Android}.
   * </p>
   * 
   * @param location URL of the image.
   * @return PixelImage
   * @throws RuntimeException if the underlying platform is not supported
   * @throws IOException if the resource could not be fetched or read
   */
  public static PixelImage fromURL(URL location) throws IOException {
    InputStream input = null;
    HttpURLConnection connection = null;

    try {
      connection = (HttpURLConnection) location.openConnection();
      connection.setDoInput(true);
      connection.setRequestProperty("User-Agent",
          "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/58.0.3029.110 Safari/537.36");
      connection.connect();
      
      int response = connection.getResponseCode();
      // Only 200 is accepted. A redirect that HttpURLConnection does not follow, such as http to
      // https, ends here with its 3xx code.
      if (response != HttpURLConnection.HTTP_OK) throw new IOException("HTTP response code: " + response);
      
      input = connection.getInputStream();
      if (input == null) throw new IOException ("input is null");
      // The image is decoded completely before the finally block closes the stream and
      // disconnects.
      return fromInputStream(input);
      
    } catch (IOException e) {
      // Every IOException from this block, including the status-code one, is replaced by this
      // message. The original exception is not chained.
      throw new IOException("could not get resource '" + location + "'");
    } finally {
      IOUtils.closeQuietly(input);
      if (connection != null) connection.disconnect();
    }
  }
  
  /**
   * Factory function for creating a {@link PixelImageSwing} or {@link PixelImageAndroid} from
   * a uri.
   * 
   * @param uri The URI representing the image.
   * @return PixelImage
   * @throws RuntimeException if the underlying platform is not supported
   * @throws IOException if the uri has not a valid format
   */
  public static PixelImage fromURI(String uri) throws IOException {
    // Prefixes are matched case-sensitively. Everything up to the first comma is dropped, so the
    // media type and ";base64" marker are not checked. A null uri throws NullPointerException.
    if (uri.startsWith("data:")) {
      return fromBase64(uri.substring(uri.indexOf(",") + 1));
    } else if (uri.startsWith("https://") || uri.startsWith("http://")) {
      return fromURL(new URL(uri));
    } else if (uri.startsWith("file://")) {
      String path = uri.replace("file://", "");
      return fromFile(new File(path));
    } else {
      throw new IOException("'" + uri + "' has invalid uri format");
    }
  }
}
