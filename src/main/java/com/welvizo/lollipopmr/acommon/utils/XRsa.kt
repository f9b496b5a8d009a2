/*
 * Loads an RSA private key from Base64 PKCS#8 text and uses it to sign, encrypt and decrypt
 * strings. Encryption and decryption share rsaSplitCodec, which cuts the data into blocks sized
 * from the key's modulus. getSign builds a sorted key=value string and signs it. Any failure is
 * rethrown as a RuntimeException whose message contains the input.
 */
package com.welvizo.lollipopmr.acommon.utils

import android.util.Base64

import java.io.ByteArrayOutputStream
import java.security.KeyFactory
import java.security.Signature
import java.security.interfaces.RSAPrivateKey
import java.security.spec.PKCS8EncodedKeySpec

import javax.crypto.Cipher

class XRsa(privateKey: String) {
    companion object {
        val RSA_ALGORITHM = "RSA/ECB/PKCS1Padding"
        val RSA_ALGORITHM_SIGN = "SHA1WithRSA"
        val CHARSET = "UTF-8"

        /**
         * The block size is the key size in bytes for decryption and 11 bytes less for encryption,
         * which is the PKCS#1 v1.5 padding overhead. With a 1024-bit key, 300 bytes of plaintext
         * are sent as blocks of 117, 117 and 66 bytes, giving 3 × 128 = 384 bytes of ciphertext.
         */
        private fun rsaSplitCodec(cipher: Cipher, opmode: Int, datas: ByteArray, keySize: Int): ByteArray {
            val maxBlock = when (opmode) {
                Cipher.DECRYPT_MODE -> keySize / 8
                else -> keySize / 8 - 11
            }
            val out = ByteArrayOutputStream()
            var offSet = 0
            var buff: ByteArray
            var i = 0
            try {
                while (datas.size > offSet) {
                    buff = when {
                        // doFinal resets the cipher after each block, so the same instance handles
                        // the next block.
                        datas.size - offSet > maxBlock -> cipher.doFinal(datas, offSet, maxBlock)
                        else -> cipher.doFinal(datas, offSet, datas.size - offSet)
                    }
                    out.write(buff, 0, buff.size)
                    i++
                    offSet = i * maxBlock
                }
                val resultDatas = out.toByteArray()

                out.close()

                return resultDatas
            } catch (e: Exception) {
                throw RuntimeException("加解密阀值为[" + maxBlock + "]的数据时发生异常", e)
            }
        }
    }


    /**
     * Nullable only in its declaration; init either sets it or throws, which is why the methods
     * below use !!.
     */
    private var privateKey: RSAPrivateKey? = null

    init {
        try {
            val keyFactory = KeyFactory.getInstance("RSA")
            this.privateKey = keyFactory.generatePrivate(PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT))) as RSAPrivateKey
        } catch (e: Exception) {
            throw RuntimeException("不支持的密钥", e)
        }

    }

    /**
     * Example: {b=2, a=1} becomes "a=1&b=2". Keys are sorted and values are added as they are,
     * with no escaping. An empty map signs the empty string.
     */
    fun getSign(parameters: Map<String, String>): String {
        var params = ""
        for (key in parameters.keys.sorted()) {
            params += "$key=${parameters[key]}&"
        }
        if (params.isNotEmpty()) {
            params = params.substring(0, params.length - 1)
        }
        // Base64.DEFAULT breaks its output into lines, and those newlines are removed here.
        return sign(params).replace("\n", "")
    }


    fun privateDecrypt(data: String): String {
        try {
            val cipher = Cipher.getInstance(RSA_ALGORITHM)
            cipher.init(Cipher.DECRYPT_MODE, privateKey)
            // The decrypted bytes are turned into a String with the platform default charset.
            return String(rsaSplitCodec(cipher, Cipher.DECRYPT_MODE, Base64.decode(data, Base64.DEFAULT), privateKey!!.modulus.bitLength()))
        } catch (e: Exception) {
            throw RuntimeException("解密字符串[$data]时遇到异常", e)
        }

    }

    fun privateEncrypt(data: String): String {
        try {
            val cipher = Cipher.getInstance(RSA_ALGORITHM)
            cipher.init(Cipher.ENCRYPT_MODE, privateKey)
            // Unlike getSign, this result keeps the line breaks that Base64.DEFAULT inserts.
            return Base64.encodeToString(rsaSplitCodec(cipher, Cipher.ENCRYPT_MODE, data.toByteArray(charset(CHARSET)),
                    privateKey!!.modulus.bitLength()), Base64.DEFAULT)
        } catch (e: Exception) {
            throw RuntimeException("加密字符串[$data]时遇到异常", e)
        }

    }

    fun sign(data: String): String {
        try {
            val signature = Signature.getInstance(RSA_ALGORITHM_SIGN)
            signature.initSign(privateKey)
            // Kotlin's toByteArray() encodes as UTF-8 by default.
            signature.update(data.toByteArray())
            return Base64.encodeToString(signature.sign(), Base64.DEFAULT)
        } catch (e: Exception) {
            throw RuntimeException("签名字符串[$data]时遇到异常", e)
        }
    }
}
