/*
 * Makes sure a key fingerprint provider ends up holding a fingerprint. It loads the provider and,
 * when no fingerprint is present, copies the provider's source stream into its target stream and
 * loads again. If the fingerprint is still missing, it fails. The check runs inside a Completable,
 * so it happens on subscription and a failure arrives as onError.
 */
package com.milevo.toast.file.repository.fingerprint;

import android.content.Context;

import com.milevo.toast.file.common.util.IoUtils;
import com.milevo.toast.file.ftp.util.KeyFingerprintProvider;
import com.milevo.toast.file.ftp.util.StreamCopier;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.Completable;

import java.io.InputStream;
import java.io.OutputStream;

public class KeyFingerprintGenerator {
  private static KeyFingerprintGenerator instance;

  // copies the provider's source stream into its target stream
  private void writeFingerprintFile(Context context,
                                    KeyFingerprintProvider provider) {
    InputStream inputStream = null;
    OutputStream outputStream = null;
    try {
      inputStream = provider.openSourceStream(context);
      outputStream = provider.openTargetStream(context);
      new StreamCopier().copy(inputStream, outputStream);
    } catch (Exception ex) {
      // Copy errors are only logged here; the second fingerprint check in generateKey is what
      // reports the failure.
      BaseLog.w("getGenerateKeyFingerprint: ", ex);
    } finally {
      IoUtils.closeQuietly(inputStream);
      IoUtils.closeQuietly(outputStream);
    }
  }

  public static synchronized KeyFingerprintGenerator getInstance() {
    if (instance == null) {
      instance = new KeyFingerprintGenerator();
    }
    return instance;
  }

  private void generateKey(KeyFingerprintProvider provider,
                                 Context context) throws Exception {
    // Loading first means nothing is written when the loaded data already holds a fingerprint.
    if (!provider.isLoaded()) {
      provider.load(context);
    }

    if (!provider.hasKeyFingerprint()) {
      writeFingerprintFile(context, provider);
      // Reloading after the copy lets hasKeyFingerprint reflect what was just written to the
      // target.
      provider.load(context);
    }

    if (!provider.hasKeyFingerprint()) {
      throw new RuntimeException("Key Generate Failed.");
    }
  }

  public Completable generateKeyObservable(final Context context,
                                           final KeyFingerprintProvider provider) {
    return Completable.fromAction(() -> generateKey(provider, context));
  }
}
