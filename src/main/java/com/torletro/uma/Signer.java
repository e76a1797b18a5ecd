/*
 * Produces SHA256withRSA signatures with an RSA private key read as PKCS#8 bytes from the app
 * asset uma/uma.0. The shared instance is built lazily on the first getInstance() call through a
 * holder class, using UMA.getContext(). If loading fails, create returns null, so getInstance()
 * then yields null. signString encodes text as UTF-8, signs it and returns the signature as
 * standard Base64 without line breaks.
 */
package com.torletro.uma;

import android.content.Context;
import android.util.Base64;

import com.torletro.uma.internal.ErrorWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;

final class Signer
{
  private static class SignerHolder
  {
    /**
     * The JVM initializes this holder on first access, so the key is loaded once and only when
     * getInstance is first called.
     */
    static final Signer INSTANCE = Signer.create(UMA.getContext());
  }

  static Signer getInstance()
  {
    return Signer.SignerHolder.INSTANCE;
  }

  static Signer create(Context context)
  {
    Signer signer = null;
    // Any failure, such as a missing asset or an unparsable key, is swallowed here and reported as
    // a null result.
    try {
      signer = new Signer(context);
    } catch (Throwable ignored) {
    }
    return signer;
  }

  private Signer(Context context)
  {
    InputStream in = null;
    try {
      in = context.getAssets().open("uma/uma.0");
      privateKey = loadPrivateKey(in);
    } catch (Throwable x) {
      throw ErrorWrapper.wrap(x);
    } finally {
      // Closes the asset stream whether or not key parsing succeeded.
      AppFiles.closeQuietly(in);
    }
  }

  String signString(String data)
  {
    try {
      return signBase64(data.getBytes("UTF-8"));
    } catch (Throwable x) {
      throw ErrorWrapper.wrap(x);
    }
  }

  String signBase64(byte[] data)
  {
    return Base64.encodeToString(sign(data), Base64.NO_WRAP);
  }

  byte[] sign(byte[] data)
  {
    return rsaSign(privateKey, data);
  }

  byte[] rsaSign(PrivateKey key, byte[] data)
  {
    try {
      // A fresh Signature object on each call means no signing state is shared between callers.
      Signature signature = Signature.getInstance("SHA256withRSA");
      signature.initSign(key);
      signature.update(data);
      return signature.sign();
    } catch (Throwable x) {
      throw ErrorWrapper.wrap(x);
    }
  }

  static PrivateKey loadPrivateKey(InputStream keyStream) throws IOException, NoSuchAlgorithmException, InvalidKeySpecException
  {
    PKCS8EncodedKeySpec pkcs8EncodedKeySpec = new PKCS8EncodedKeySpec(AppFiles.readAll(keyStream));
    KeyFactory keyFactory = KeyFactory.getInstance("RSA");
    return keyFactory.generatePrivate(pkcs8EncodedKeySpec);
  }

  private final PrivateKey privateKey;
}
