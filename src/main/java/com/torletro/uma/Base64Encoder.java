package com.torletro.uma;

import android.util.Base64;

final class Base64Encoder
{
  private final static char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

  /**
   * Encodes a byte array into Base64 format and return the encoded string.
   * It specifies Base64.NO_WRAP and Base64.URL_SAFE flags while encoding.
   * In addition, it replaces equal sign with tilde.
   *
   * @param input a byte array
   * @return a String specifying the Base64-encoded data
   */
  public static String encode(byte[] input)
  {
    // URL-safe, unwrapped Base64 with '=' turned into '~'. For example, 32 bytes give 43 symbols
    // followed by one '~'.
    return Base64.encodeToString(input, Base64.NO_WRAP | Base64.URL_SAFE).replace('=', '~');
  }

}
