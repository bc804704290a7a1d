/*
 * Keeps a map of ServerLink entries, keyed by string, as encrypted JSON under one key of the
 * "tv.connect.play" shared preferences. The constructor reads that value, decrypts it through
 * App's cipher helper and parses it with App's Gson, falling back to an empty map. save writes the
 * current map back: JSON, encrypted with a fresh IV, IV prepended, Base64 encoded. Callers change
 * streams directly, then call save to persist it.
 */
package stream.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.model.link.ServerLink;
import app.network.CipherHelper;

import java.security.SecureRandom;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import tv.connect.play.App;

// CHECKSTYLE:OFF
public class EncryptedStreamStore {

    public StoreLock lock;

    public final String storageKey = "my_streams";
    public HashMap<String, ServerLink> streams;

    public EncryptedStreamStore() {
        lock = new StoreLock();

        SharedPreferences preferences = App.instance
                .getSharedPreferences("tv.connect.play", Context.MODE_PRIVATE);

        String content = preferences.getString(storageKey, "");
        content = App.getCipherHelper().decrypt(content);

        try {
            // The anonymous TypeToken keeps the generic type, so Gson builds ServerLink values
            // rather than plain maps.
            streams = App.getGson().fromJson(content, new TypeToken<HashMap<String, ServerLink>>() {
            }.getType());
        } catch (Exception e) {
            streams = new HashMap<>();
        }

        // fromJson can return null without throwing, for example on empty input.
        if (streams == null) {
            streams = new HashMap<>();
        }
    }

    public final void save() {
        CipherHelper cipherHelper = App.getCipherHelper();
        Gson gson = App.getGson();
        HashMap<String, ServerLink> content = streams;

        String jsonString = gson.toJson(content);

        // Encrypt with a random IV that is stored in front of the cipher text...
        String cipherText;
        try {
            byte[] iv = new byte[16];
            // A new random IV on each save makes identical JSON encrypt differently.
            new SecureRandom().nextBytes(iv);
            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            // Key and algorithm come from the same App.getCipherHelper() whose decrypt reads the
            // value back.
            SecretKeySpec keySpec = new SecretKeySpec(cipherHelper.key, cipherHelper.keyAlgorithm);
            Cipher cipher = Cipher.getInstance(cipherHelper.transform);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
            byte[] encrypted = cipher.doFinal(jsonString.getBytes());
            // A 32-byte cipher text gives a 48-byte output: bytes 0–15 hold the IV, 16–47 the
            // cipher text.
            byte[] output = new byte[encrypted.length + 16];
            System.arraycopy(iv, 0, output, 0, 16);
            System.arraycopy(encrypted, 0, output, 16, encrypted.length);
            cipherText = Base64.encodeToString(output, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            cipherText = null;
        }

        SharedPreferences.Editor editor = App.instance
                .getSharedPreferences("tv.connect.play", Context.MODE_PRIVATE).edit();
        editor.putString(storageKey, cipherText);
        // apply updates memory at once and writes to disk in the background.
        editor.apply();
    }
}
