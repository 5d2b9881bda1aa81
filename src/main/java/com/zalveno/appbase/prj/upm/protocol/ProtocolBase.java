/*
 * Base class for requests that POST a JSON body and read a string reply. Each subclass supplies a
 * message type and fills a JSONObject in fillParams. getRawBody then sends that JSON either as
 * plain bytes or RSA-encrypted with a public key. The key and the encryption version are static,
 * so every instance shares them. The first constructor that finds both values in the Prefs_UPM
 * preferences loads them, and savePublicKey and saveEncryptV replace them. Headers carry the
 * message type, id and version, and parseNetworkResponse uses the server's "V" header to decide
 * whether to decrypt the reply.
 */
package com.zalveno.appbase.prj.upm.protocol;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.zalveno.appbase.net.Parser;
import com.zalveno.appbase.prj.Protocol;
import com.zalveno.appbase.utils.Log;
import com.zalveno.appbase.utils.Preference;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONObject;

public abstract class ProtocolBase extends Protocol {

    /**
     * Filled from the response's "V" header in parseNetworkResponse, so it stays null until a
     * reply has been parsed.
     */
    private String version;
    private String msg;
    /**
     * Shared by all instances and used for both encryptRsa and decryptRsa here. It stays null
     * until loaded from preferences or set by savePublicKey.
     */
    private static byte[] publicKey = null;
    private final static String Prefs_UPM = "Prefs_UPM";
    private final static String Prefs_Key_PublicKey = "Prefs_Key_PublicKey";
    private final static String Prefs_Key_EncryptV = "Prefs_Key_EncryptV";
    /**
     * Shared version string sent in the "V" header. It starts at "0", which keeps getRawBody from
     * encrypting until a stored or saved version replaces it.
     */
    private static String encryptV = "0";

    protected IUpmProtocolConfig config;

    @SuppressLint("NewApi")
    public ProtocolBase(Context context, IUpmProtocolConfig config) {
        super(context);
        this.config = config;

        // Only a construction that sees a null key reads preferences, and later instances reuse
        // the static values. If either stored string is empty, nothing is loaded, so the key and
        // the version are taken together or not at all.
        if (publicKey == null) {
            Preference pref = new Preference(context, Prefs_UPM);
            String publicKeyStr = pref.getString(Prefs_Key_PublicKey);
            String encryptVStr = pref.getString(Prefs_Key_EncryptV);
            if (TextUtils.isEmpty(publicKeyStr)
                    || TextUtils.isEmpty(encryptVStr)) {
                return;
            }
            publicKey = Base64.decode(publicKeyStr, Base64.DEFAULT);
            encryptV = encryptVStr;
        }
    }

    @Override
    public Parser.ParserClient.HttpMethod getHttpMethod() {
        return Parser.ParserClient.HttpMethod.POST;
    }

    @Override
    public Map<String, String> getFormParams() {
        return null;
    }

    @Override
    public byte[] getRawBody() {
        JSONObject jObj = new JSONObject();
        fillParams(jObj);
        Log.d("Request", getMsgType() + " " + jObj.toString());
        // Encryption runs only when the config switch is off and the version is not "0". If
        // encryptRsa throws, the body returned is null rather than the plain JSON.
        if ((!config.isEncryptDisabled())&&!"0".equalsIgnoreCase(getEncryptVersion())) {
            try {
                return encryptRsa(jObj.toString().getBytes(), publicKey);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
                return null;
            }
        }
        return jObj.toString().getBytes();
    }

    @Override
    public Map<String, String> getExtraHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Msg", getMsgType());
        headers.put("Id", getMsgId());
        // When encryption is disabled the header always says "0", whatever version is stored, so
        // it matches the plain body from getRawBody.
        headers.put("V", config.isEncryptDisabled() ? "0":getEncryptVersion());
        return headers;
    }

    protected abstract String getMsgType();

    /**
     * Default message id used by every subclass here, since none overrides it.
     */
    protected String getMsgId() {
        return "1000";
    }

    @Override
    public long getCacheTtl() {
        return 0;
    }

    @Override
    public String getBodyContentType() {
        return "application/json";
    }

    protected String getEncryptVersion() {
        return encryptV;
    }

    public String getVersion() {
        return version;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // statusCode is an inherited field that is set here, before the body is read.
        statusCode = response.statusCode;
        Map<String, String> headers = response.headers;
        msg = headers.get("Msg");
        version = headers.get("V");
        String dataStr = null;
        try {
            // The choice to decrypt follows the server's "V" header, not the local version. A
            // request sent plain can therefore still receive an encrypted reply.
            if(!config.isEncryptDisabled() && !"0".equalsIgnoreCase(version)){
                byte[] decryptRes = null;
                try{
                    decryptRes = decryptRsa(response.data, publicKey);
                }catch (Exception e){
                    ThrowableExtension.printStackTrace(e);
                }
                dataStr = new String(decryptRes, getParamsEncoding());
            } else {
                dataStr = new String(response.data, getParamsEncoding());
            }
        } catch (UnsupportedEncodingException e) {
            // Falls back to the platform default charset when the name from getParamsEncoding is
            // not supported.
            dataStr = new String(response.data);
        }
        return Response.success(dataStr,
                HttpHeaderParser.parseCacheHeaders(response));
    }

    protected abstract void fillParams(JSONObject jObj);

    /**
     * Expects X.509 SubjectPublicKeyInfo bytes, which is the form the Base64 string from
     * savePublicKey or preferences decodes to.
     */
    private RSAPublicKey parsePublicKey(byte[] publicKeyBytes)
            throws NoSuchAlgorithmException, InvalidKeySpecException {
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(publicKeyBytes);
        return (RSAPublicKey) keyFactory.generatePublic(x509KeySpec);
    }

    /**
     * Splits the input into chunks of the modulus byte length minus 11, encrypts each chunk
     * separately and joins the blocks. For a 1024-bit key, keyLength is 128 and maxBlock is 117. A
     * 300-byte body therefore becomes chunks of 117, 117 and 66 bytes and yields 3 × 128 = 384
     * bytes of output.
     */
    public byte[] encryptRsa(byte[] bytesToEncrypt, byte[] publicKeyBytes)
            throws InvalidKeyException, NoSuchAlgorithmException,
            InvalidKeySpecException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        byte[] encrypted = new byte[0];

        RSAPublicKey publicKey = parsePublicKey(publicKeyBytes);

        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);

        // Encrypts block by block; each block leaves 11 bytes for PKCS#1 padding.
        int maxBlock = 0;
        int keyLength = publicKey.getModulus().bitLength() / 8;
        maxBlock = keyLength - 11;
        // The first buffer is only as long as the input when the whole input fits in one chunk.
        byte[] buff = new byte[maxBlock < bytesToEncrypt.length ? maxBlock : bytesToEncrypt.length];

        for (int i = 0; i < bytesToEncrypt.length; i++) {
            // At each chunk boundary the full buffer is encrypted, and a new buffer is sized to
            // the bytes still left, capped at maxBlock. The index i % maxBlock then writes within
            // that buffer.
            if ((i > 0) && (i % maxBlock == 0)) {
                byte[] tmpBuff = cipher.doFinal(buff);
                encrypted = concat(encrypted, tmpBuff);
                buff = new byte[i + maxBlock > bytesToEncrypt.length ? bytesToEncrypt.length
                        - i : maxBlock];
            }
            buff[i % maxBlock] = bytesToEncrypt[i];
        }

        // The last buffer, full or partial, is always encrypted here. An empty input leaves a
        // zero-length buffer, which is still passed to doFinal once.
        byte[] tmpBuff = cipher.doFinal(buff);
        encrypted = concat(encrypted, tmpBuff);

        return encrypted;
    }

    /**
     * Works like encryptRsa but uses chunks of the full modulus length, because each RSA block is
     * exactly that size. For example, 384 bytes under a 1024-bit key split into three 128-byte
     * blocks. An input that is not a multiple of the block size leaves a short final chunk for
     * doFinal.
     */
    public byte[] decryptRsa(byte[] bytesToDecrypt, byte[] publicKeyBytes)
            throws InvalidKeyException, NoSuchAlgorithmException,
            InvalidKeySpecException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        byte[] decrypted = new byte[0];

        RSAPublicKey publicKey = parsePublicKey(publicKeyBytes);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, publicKey);
        int maxBlock = publicKey.getModulus().bitLength() / 8;
        byte[] buff = new byte[maxBlock < bytesToDecrypt.length ? maxBlock : bytesToDecrypt.length];

        for (int i = 0; i < bytesToDecrypt.length; i++) {
            if ((i > 0) && (i % maxBlock == 0)) {
                byte[] tmpBuff = cipher.doFinal(buff);
                decrypted = concat(decrypted, tmpBuff);
                buff = new byte[i + maxBlock > bytesToDecrypt.length ? bytesToDecrypt.length
                        - i : maxBlock];
            }
            buff[i % maxBlock] = bytesToDecrypt[i];
        }

        byte[] tmpBuff = cipher.doFinal(buff);
        decrypted = concat(decrypted, tmpBuff);
        return decrypted;
    }

    /**
     * Builds a new array holding buff followed by b, leaving both inputs unchanged. It is called
     * once per block, so each call copies all output gathered so far.
     */
    private byte[] concat(byte[] buff, byte[] b) {
        byte[] dest = new byte[buff.length + b.length];
        int i = 0;
        for (i = 0; i < buff.length; i++) {
            dest[i] = buff[i];
        }
        for (i = 0; i < b.length; i++) {
            dest[buff.length + i] = b[i];
        }
        return dest;
    }

    @SuppressLint("NewApi")
    public static void savePublicKey(Context context, String publicKey) {
        Preference pref = new Preference(context, Prefs_UPM);
        pref.putString(Prefs_Key_PublicKey, publicKey);
        ProtocolBase.publicKey = Base64.decode(publicKey,
                Base64.DEFAULT);
    }

    /**
     * Persists the version and updates the shared value, so later getRawBody and getExtraHeaders
     * calls on any instance see it.
     */
    public static void saveEncryptV(Context context, String encryptV) {
        Preference pref = new Preference(context, Prefs_UPM);
        pref.putString(Prefs_Key_EncryptV, encryptV);
        ProtocolBase.encryptV = encryptV;
    }

}
