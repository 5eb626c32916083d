/*
 * Downloads a JSON configuration over HTTP with OkHttp, caches it and reads a version string from
 * it for the security API's remote-config handler. Subclasses supply the URL and an optional
 * header. loadConfig fetches only while the cached config is null, and getAvailableVersion calls
 * loadConfig before reading one string field. setConfig can preload the cache or clear it, and
 * clearing it makes the next load fetch again. Network, HTTP-status and empty-body failures come
 * out of fetchConfigText as exceptions, and malformed text fails when JSONObject parses it.
 */
package unnamed

import com.zallador.talsec_security.security.api.RemoteConfigHandler
import java.io.IOException
import java.nio.charset.StandardCharsets
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

abstract class RemoteConfigFetcher(configKey: String) : RemoteConfigHandler {

    @JvmField
    val configKey: String
    @JvmField
    val httpClient: OkHttpClient
    @JvmField
    var config: JSONObject? = null

    /**
     * Returning null makes fetchConfigText throw IllegalArgumentException before any request is
     * built.
     */
    abstract fun getUrl(): String?

    abstract fun getHeaderPair(): Array<String>?

    init {
        this.configKey = configKey
        this.httpClient = OkHttpClient()
    }

    override fun getAvailableVersion(): String? {
        loadConfig()
        // loadConfig either fills config or throws, so this read runs on a loaded object.
        // getString throws JSONException when the key is absent rather than returning null.
        val availVersion:String? = config?.getString(decodeBytes(byteArrayOf(), byteArrayOf()))
        val versionMessage = decodeBytes(byteArrayOf(), byteArrayOf()) + availVersion
        return availVersion
    }

    fun fetchConfigText(): String {
        val requestUrl = getUrl() ?: throw IllegalArgumentException(decodeBytes(byteArrayOf(), byteArrayOf()))
        val requestBuilder = Request.Builder().url(requestUrl)
        var headerPair = getHeaderPair()
        if (headerPair != null) {
            // Only the first two elements are used, as the header name and value. header replaces
            // any earlier value with the same name.
            requestBuilder.header(headerPair[0], headerPair[1])
        }
        val request = requestBuilder.build()
        // use closes the response on the success return and on both throw paths.
        httpClient.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                val httpCode = response.code()
                // The message joins decoded text, the requested URL and the HTTP status code.
                throw IOException(decodeBytes(byteArrayOf(), byteArrayOf()) + requestUrl + decodeBytes(byteArrayOf(), byteArrayOf()) + httpCode)
            }
            response.body().let { body ->
                val bodyText = body?.string()
                if (body != null && bodyText != null) {
                    return (bodyText)
                } else {
                    throw IOException(decodeBytes(byteArrayOf(), byteArrayOf()) + requestUrl + decodeBytes(byteArrayOf(), byteArrayOf()))
                }
            }
        }
    }

    fun loadConfig() {
        // The cached object is reused until setConfig replaces it. If fetching or parsing throws,
        // config stays null, so the next call tries again.
        if (config == null) {
            decodeBytes(byteArrayOf(), byteArrayOf())
            val resp = fetchConfigText()
            config = JSONObject(resp)
        }
    }

    fun getConfig(): JSONObject? {
        return config
    }

    fun setConfig(config: JSONObject?) {
        this.config = config
    }

    companion object {
        private fun decodeBytes(input: ByteArray, key: ByteArray): String {
            decodeInPlace(input, key)
            return String(input, StandardCharsets.UTF_8).intern()
        }

        // Whole little-endian words are XORed with (key word + constant), the trailing bytes with the key bytes.
        @JvmStatic
        fun decodeInPlace(data: ByteArray, key: ByteArray) {
            val wordEnd = data.size - data.size % 4
            var offset = 0
            while (offset < wordEnd) {
                val keyWord = (key[offset].toInt() and 0xff) or
                        ((key[offset + 1].toInt() and 0xff) shl 8) or
                        ((key[offset + 2].toInt() and 0xff) shl 16) or
                        (key[offset + 3].toInt() shl 24)
                val dataWord = (data[offset].toInt() and 0xff) or
                        ((data[offset + 1].toInt() and 0xff) shl 8) or
                        ((data[offset + 2].toInt() and 0xff) shl 16) or
                        (data[offset + 3].toInt() shl 24)
                // The constant is added to the key word here, while ItemListSerializer's decoder
                // adds its constant to the data word, so the two decoders are not interchangeable.
                val decoded = dataWord xor (keyWord + 0xe715d017.toInt())
                data[offset] = decoded.toByte()
                data[offset + 1] = (decoded ushr 8).toByte()
                data[offset + 2] = (decoded ushr 16).toByte()
                data[offset + 3] = (decoded ushr 24).toByte()
                offset += 4
            }
            for (remaining in data.size % 4 downTo 1) {
                val index = data.size - remaining
                data[index] = (data[index].toInt() xor key[index].toInt()).toByte()
            }
        }
    }
}
