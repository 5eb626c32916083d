/*
 * Mirrors products into the Android TV Watch Next row through the TV provider.
 * getWatchNextPrograms reads every row of the Watch Next table. upsertWatchNext and
 * removeFromWatchNext both use it to find the product, matching the program content id to the
 * product id as text, and then update, publish or delete that entry. Both write methods are
 * synchronized on the object, so one call's lookup and the write that follows cannot interleave
 * with another call. Both return null below API 26.
 */
package com.misazo.activity.util

import android.content.Context
import android.media.tv.TvContentRating
import android.net.Uri
import android.os.Build
import androidx.tvprovider.media.tv.PreviewChannelHelper
import androidx.tvprovider.media.tv.TvContractCompat
import androidx.tvprovider.media.tv.WatchNextProgram
import com.misazo.activity.api.model.ProductElement
import timber.log.Timber

object TVWatchNextUpdater {


    /**
     * Returns an empty list when the query gives no cursor or no rows, or throws
     * IllegalArgumentException; programs keep cursor order.
     */
    fun getWatchNextPrograms(context: Context) : List<WatchNextProgram>{

        val programList = mutableListOf<WatchNextProgram>()

        try {
            val cursor = context.contentResolver.query(
                TvContractCompat.WatchNextPrograms.CONTENT_URI,
                WatchNextProgram.PROJECTION,
                null,
                null,
                null
            )

            // moveToFirst is false for an empty table, so the do-while, which reads the current
            // row before advancing, runs only when a first row exists.
            if(cursor != null && cursor.moveToFirst()){
                do{
                    val program = WatchNextProgram.fromCursor(cursor)
                    programList.add(program)
                }while (cursor.moveToNext())
            }
            cursor?.close()

        }catch (e:IllegalArgumentException){
            Timber.e("Error retrieving Watch Next programs  :$e")
        }
        return programList
    }

    /**
     * Helper method to add a product to a Watch Next row, or to update it if already
     * present. Returns the program id, or null if publishing failed.
     */
    @Synchronized
    fun upsertWatchNext(context: Context, productElement: ProductElement):Long?{
        if(Build.VERSION.SDK_INT < 26){
            Timber.e("Required api 26 to upsert watch next!")
            return null
        }
        Timber.d("Adding program to watch next row: ${productElement.title}")

        // contentId is written below as the product id in text, so a later call finds the same
        // program; the first match wins if duplicates exist.
        val existingProgram: WatchNextProgram? = getWatchNextPrograms(context).firstOrNull{ program->
            program.contentId == "${productElement.id}"
        }

        // Building from the existing program keeps every field not overwritten here; otherwise a
        // blank builder is used.
        val watchNextProgramBuilder = existingProgram?.let {
            WatchNextProgram.Builder(existingProgram)
        }?:WatchNextProgram.Builder()
        watchNextProgramBuilder.apply {
            setContentId("${productElement.id}")
            setTitle(productElement.title)
            setType(1)
            setDescription(productElement.description)
            setReleaseDate("${productElement.year}")
            // Duration is taken as minutes: 90 becomes 90 * 60 * 1000 = 5,400,000 ms, and null
            // gives 0.
            setDurationMillis(productElement.duration?.let { it * 60 * 1000 } ?: 0)
            setPosterArtUri(Uri.parse(productElement.lposter))
            setPosterArtAspectRatio(0)
            setContentRatings(
                arrayOf(TvContentRating.createRating("null", "null", "null", null))
            )

            // The launch intent opens this product's detail page with auto play requested.
            setIntentUri(Uri.parse("https://www.streaming.example/product/detail/${productElement.id}?auto_play=true"))
        }

        //set last engage time
        watchNextProgramBuilder.setLastEngagementTimeUtcMillis(System.currentTimeMillis())
        //set watch next type
        watchNextProgramBuilder.setWatchNextType(TvContractCompat.WatchNextPrograms.WATCH_NEXT_TYPE_CONTINUE)
        val nextProgram = watchNextProgramBuilder.build()

        // An existing program is updated in place and keeps its id; a new one is published and
        // gets the provider's id, or null if publishing throws IllegalArgumentException.
        val programId: Long?= if(existingProgram!=null){
            PreviewChannelHelper(context).updateWatchNextProgram(nextProgram,existingProgram.id)
            Timber.d("Updated program in watch next row: $nextProgram")
            existingProgram.id
        }else{
            try{
                val watchNextProgramId = PreviewChannelHelper(context).publishWatchNextProgram(nextProgram)
                Timber.d("Added program to watch next row: $nextProgram")
                watchNextProgramId
            }catch (e:IllegalArgumentException){
                Timber.e("Unable to add program to watch next row")
                null
            }
        }

        return programId
    }

    /**
     * Helper method to remove a product from the Watch Next row. Returns the removed program's
     * uri, or null if nothing was removed.
     */
    @Synchronized
    fun removeFromWatchNext(context: Context, productElement: ProductElement):Uri?{
        if(Build.VERSION.SDK_INT < 26){
            Timber.e("Required api 26 to remove watch next !")
            return null
        }

        Timber.d("Removing content from watch next: ${productElement.title}")
        // The return inside also exits the whole function, so the result is the run block's value,
        // or null when no program matched.
        getWatchNextPrograms(context).firstOrNull { it.contentId == "${productElement.id}" }.also {
            if (it == null) {
                Timber.e("No program found in Watch Next with content ID ${productElement.id}")
            }
            return it?.run {
                // The program's own id gives a single-row uri, so the delete below targets only
                // this entry.
                val programUri = TvContractCompat.buildWatchNextProgramUri(id)
                // Remove the program.
                val videosDeleted = context.contentResolver.delete(
                    programUri,
                    null,
                    null
                )

                // Any count other than one is logged as a failure and yields null instead of the
                // uri.
                if (videosDeleted == 1) {
                    Timber.d("Content successfully removed from watch next")
                    programUri
                } else {
                    Timber.e("Content failed to be removed from watch next (delete count $videosDeleted)")
                    null
                }


            }
        }


    }


}
