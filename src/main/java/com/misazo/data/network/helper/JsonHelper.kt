package com.misazo.data.network.helper

import android.content.Context
import com.google.gson.Gson

/** Reads JSON files shipped in the app's assets. */
class JsonHelper {
    fun <T> readJSONFromAssetsToObject(context: Context, fileName: String, type: Class<T>): T? =
        context.assets.open(fileName).bufferedReader().use { Gson().fromJson(it, type) }
}
