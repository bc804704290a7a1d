/*
 * Decrypts Base64 strings with a cipher whose transformation comes from a JSON resource and whose
 * key is derived from that resource's hash code. prepareKey must run before decrypt, because
 * decrypt uses the key, transform and keyAlgorithm that prepareKey sets.
 */
package app.network;

import android.util.Base64;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import tv.connect.play.App;

public class CipherHelper {
    public byte[] key;
    public String transform;
    public String keyAlgorithm;
    public final String charset= "UTF-8";

    public CipherHelper(){
    }

    public String decrypt(String inputEnc) {
        try {
            byte[] input = Base64.decode(inputEnc,Base64.DEFAULT);
            // Input layout is a 16-byte IV followed by the ciphertext.
            byte[] iv = Arrays.copyOfRange(input, 0, 16);
            byte[] data = Arrays.copyOfRange(input, 16, input.length);

            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            SecretKeySpec skeySpec = new SecretKeySpec(key, keyAlgorithm);

            Cipher cipher = Cipher.getInstance(transform);
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivSpec);

            byte[] plaintext = cipher.doFinal(data);
            return new String(plaintext, charset);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null signals any decode, key or cipher failure.
        return null;
    }

    public void prepareKey(){
        JsonArray resource = JsonParser.parseString(App.instance.readFindResource()).getAsJsonArray();
        transform = resource.get(1).getAsString();
        // The key algorithm is the part before the first slash, so "AES/CBC/PKCS5Padding" gives
        // "AES".
        keyAlgorithm = transform.split("/")[0];

        try {
            // Multiplying by 8 and then shifting left by 3 and by 1 equals hashCode times 128 in
            // wrapping int arithmetic, so 5 gives 640. That decimal text is Base64 encoded and
            // trimmed of its trailing newline to form the key bytes.
            String appendValue = String.valueOf(resource.hashCode()*8<<3<<1);
            String appendBase64 = Base64.encodeToString(appendValue.getBytes(),Base64.DEFAULT);
            key = appendBase64.trim().getBytes(charset);
        } catch (UnsupportedEncodingException e) {
            key = new byte[0];
            e.printStackTrace();
        }
    }

}
