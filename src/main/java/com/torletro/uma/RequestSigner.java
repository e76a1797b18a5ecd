/*
 * Signs request data with SHA256withRSA, using an RSA private key read in PKCS#8 form from the app
 * asset uma/uma.0. One shared instance is built lazily from UMA's context. If loading fails, that
 * instance is null and stays null. Signatures come back either raw or as standard Base64 with no
 * line breaks.
 */
package com.torletro.uma;

import android.content.Context;
import android.util.Base64;

import com.torletro.uma.internal.SneakyThrow;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

final class RequestSigner {

	private final PrivateKey privateKey;

    private RequestSigner(Context ctx) {
        InputStream stream = null;
        try {
            stream = ctx.getAssets().open("uma/uma.0");
            this.privateKey = loadPrivateKey(stream);
        } catch (Throwable e) {
            // Any failure, checked or not, is passed to SneakyThrow.propagate and thrown. The
            // finally block still closes the stream.
            throw SneakyThrow.propagate(e);
        } finally {
            AppFiles.closeQuietly(stream);
        }
    }

    /**
     * Turns every construction failure into null, so callers must check the result.
     */
    static RequestSigner create(Context ctx) {
		try {
            return new RequestSigner(ctx);
        } catch (Throwable throwable) {
		    return null;
        }
	}

	static RequestSigner getInstance() {
	    return InstanceHolder.INSTANCE;
    }

    // Created lazily on first access.
    private static class InstanceHolder {
        /**
         * Built once, on the first getInstance call. A null result is kept for the life of the
         * class.
         */
        static final RequestSigner INSTANCE = RequestSigner.create(UMA.getContext());
    }

	static PrivateKey loadPrivateKey(InputStream pkcs8) {
		try {
			byte[] raw = AppFiles.readAll(pkcs8);
			PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(raw);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			return keyFactory.generatePrivate(keySpec);
		} catch (Throwable throwable) {
			throw SneakyThrow.propagate(throwable);
		}
	}

	byte[] signWithKey(PrivateKey privateKey, byte[] message) {
		try {
			Signature signature = Signature.getInstance("SHA256withRSA");
			signature.initSign(privateKey);
			signature.update(message);
			return signature.sign();
		} catch (Throwable throwable) {
			throw SneakyThrow.propagate(throwable);
		}
	}

	byte[] signData(byte[] data) {
		return signWithKey(privateKey, data);
	}

	String signString(String s) {
		try {
			return signBase64(s.getBytes(StandardCharsets.UTF_8));
		} catch (Throwable e) {
			throw SneakyThrow.propagate(e);
		}
	}

	String signBase64(byte[] data) {
		return Base64.encodeToString(signData(data), Base64.NO_WRAP);
	}
}
