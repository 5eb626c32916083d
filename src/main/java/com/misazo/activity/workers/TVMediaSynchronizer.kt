/*
 * Fetches highlight items from MonoMaxAPI and publishes them as programs on a single preview
 * channel of the TV home screen. WorkManager calls doWork, which calls synchronize on Android O
 * and later. synchronize gets items from getHighlights and passes them to upsertChannel, which
 * finds or creates the channel, can clear its old programs, and then inserts one program per item.
 * getNewRelease separately collects home feed items from sections chosen by slug and a mode
 * constant. The companion holds no mutable state, and its @Synchronized members all lock the
 * companion object, so concurrent runs of synchronize cannot interleave channel writes.
 */
package com.misazo.activity.workers

import android.content.ContentResolver
import android.content.Context
import android.content.res.Resources
import android.media.tv.TvContentRating
import android.net.Uri
import android.os.Build
import androidx.core.net.toUri
import androidx.tvprovider.media.tv.PreviewChannel
import androidx.tvprovider.media.tv.PreviewChannelHelper
import androidx.tvprovider.media.tv.PreviewProgram
import androidx.tvprovider.media.tv.TvContractCompat
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.misazo.activity.R
import com.misazo.activity.api.MonoMaxAPI
import com.misazo.activity.api.model.HomeItem
import java.io.IOException
import timber.log.Timber

/**
 * The context is kept as a property because doWork needs it to reach the content provider through
 * synchronize.
 */
class TVMediaSynchronizer(private val context: Context, params: WorkerParameters) : Worker(context, params) {
    companion object {
        /**
         * Mode values for getNewRelease: ALL takes both series and movie sections, while TOP_10
         * takes only hot-movie sections. With any other value, a non-empty feed still yields an
         * empty list.
         */
        const val NEW_RELEASE_ALL = 0
        const val NEW_RELEASE_MOVIE = 1
        const val NEW_RELEASE_SERIES = 2
        const val TOP_10 = 3
        /**
         * Passes clearPrograms as true, so each run replaces the channel's programs instead of
         * appending to them. When getHighlights returns null, the existing channel and its
         * programs are left untouched.
         */
        @Synchronized
        @Throws(IOException::class)
        fun synchronize(context: Context) {
            Timber.d("Synchronizing...")

            Timber.d("Getting synchronize new movies and series")
            val recommend = getHighlights()
            Timber.d("recommend list size : ${recommend?.size}")
            if (recommend != null) {
                Timber.d("Upserting channel")
                upsertChannel(context, recommend, true)
            } else {
                Timber.d("Empty recommend list , aborting.")
            }
        }

        @Synchronized
        fun getHighlights(): List<HomeItem>? {
            // A null or empty API result becomes null here, which makes synchronize skip the
            // channel update.
            val highlights = MonoMaxAPI.getHighlightsSynchronous()
            if (highlights.isNullOrEmpty()) {
                Timber.e("highlight is null or empty")
                return null
            }
            // The poster and promo values each fill two constructor slots, and the remaining slots
            // get empty strings, zero or null.
            return highlights.map {
                HomeItem(it.id, it.title, it.poster, "", null, 0, null, it.updated, null,
                        it.description, it.year, it.poster, it.promo, it.url, it.kind, it.promo, null, "")
            }
        }

        @Synchronized
        fun getNewRelease(mode: Int, shouldSort: Boolean = false): List<HomeItem>? {
            // Returns null only when the feed or its section list is null or empty. Otherwise it
            // returns a list, which can be empty when no section matches.
            val home = MonoMaxAPI.getHomeFeedSynchronous()
            val results = mutableListOf<HomeItem>()

            val sections = home?.data
            if (sections == null || sections.isEmpty()) {
                Timber.e("home feed is null")
                return null
            }

            Timber.d("We got home response")

            // A null slug is treated as "", which none of the slug checks match, so that section
            // adds nothing.
            sections.forEach { section ->
                if (mode == NEW_RELEASE_ALL || mode == NEW_RELEASE_SERIES) {
                    if (isNewSeriesSection(section.slug ?: "")) {
                        val items = section.items
                        if (items == null || items.isEmpty()) {
                            Timber.d("No items in product section,aborting.")
                            // This skips the rest of this section, including its later mode
                            // checks, and continues with the next section.
                            return@forEach
                        }

                        items.forEach { results.add(it) }
                    }
                }

                if (mode == NEW_RELEASE_ALL || mode == NEW_RELEASE_MOVIE) {
                    if (isNewMoviesSection(section.slug ?: "")) {
                        val items = section.items
                        if (items == null || items.isEmpty()) {
                            Timber.d("No items in product section skipping")
                            return@forEach
                        }

                        items.forEach { results.add(it) }
                    }
                }

                if (mode == TOP_10) {
                    if (isTopHitsSection(section.slug ?: "")) {
                        val items = section.items
                        if (items == null || items.isEmpty()) {
                            Timber.d("No items in product section skipping")
                            return@forEach
                        }

                        items.forEach { results.add(it) }
                    }
                }
            }

            // Sorting puts the newest first. For example, updated values 3, 9 and 5 become 9, 5,
            // 3.
            if (shouldSort) {
                Timber.d("Sorting")
                if (results.size > 1) {
                    results.sortByDescending(HomeItem::updated)
                }

                //Just display log
                Timber.d("Sort result ==>")
                results.forEach {
                    Timber.d("title:${it.title}, updated at : ${it.updated}")
                }
            }

            return results
        }

        /**
         * The slug comparisons ignore case, so "Product-New" also counts as a new-movies section.
         */
        fun isNewSeriesSection(slug: String): Boolean {
            return slug.equals("product-series", true)
        }

        fun isNewMoviesSection(slug: String): Boolean {
            return slug.equals("product-new", true)
        }

        fun isTopHitsSection(slug: String): Boolean {
            return slug.equals("hot-movie", true)
        }


        @Synchronized
        @Throws(IOException::class)
        fun upsertChannel(context: Context, recommendedList: List<HomeItem>, clearPrograms: Boolean = false) : Long? {
            // If listing channels throws IllegalArgumentException, the code acts as if no channel
            // exists and goes on to publish a new one.
            val channels = try {
                PreviewChannelHelper(context).allChannels
            } catch (e: IllegalArgumentException) {
                listOf<PreviewChannel>()
            }

            Timber.d("Listing previous all channels : $channels")

            val logoUri =
                resourceUri(context.getResources(), R.drawable.logo)

            val launchIntentUri = "https://www.media.example/channel".toUri()

            // The app's channel is recognised only by this internal provider id. If several
            // channels carry it, the first one is used.
            val channel = channels.firstOrNull {
                it.internalProviderId == "MONOMAX_DEFAULT"
            }

            val builder = if (channel == null) {
                Timber.d("channel not exists yet.")
                PreviewChannel.Builder()
            } else {
                Timber.d("Channel already existed")
                // This builder starts from the existing channel's fields. The setters below then
                // overwrite logo, link, name and description.
                PreviewChannel.Builder(channel)
            }


            val newChannel = builder.setInternalProviderId("MONOMAX_DEFAULT")
                    .setLogo(logoUri)
                    .setAppLinkIntentUri(launchIntentUri)
                    .setDisplayName(context.getString(R.string.trending))
                    .setDescription(context.getString(R.string.top_hit_from_monomax))
                    .build()

            //Insert or update channel
            var channelId: Long = 0
            if (channel != null) {
                // Clearing applies only to an existing channel, because a newly published channel
                // has no programs yet.
                if (clearPrograms) {
                    //Remove all previous items
                    val programsUri = TvContractCompat.buildPreviewProgramsUriForChannel(channel.id)
                    context.contentResolver.delete(programsUri, null, null)
                }
                PreviewChannelHelper(context).updatePreviewChannel(channel.id, newChannel)
                Timber.d("Updated channel " + channel.id)
                channelId = channel.id
            } else {
                try {
                    channelId = PreviewChannelHelper(context).publishChannel(newChannel)
                    Timber.d("Published channel $channelId")
                } catch (e: Throwable) {
                    Timber.d("Unable to publish channel " + e)
                    // When publishing fails, the method returns null before any program is
                    // inserted.
                    return null
                }
            }

            // The check uses the channel list read before any publishing. On a first run that list
            // holds no browsable channel, so the new channel is requested as browsable.
            if (channels.none { it.isBrowsable }) {
                TvContractCompat.requestChannelBrowsable(context, channelId)
            }

            recommendedList.forEach {
                //Build a program
                val program = PreviewProgram.Builder()
                Timber.d("Creating program with channel id : $channelId , intent uri : ${"https://www.media.example/program/${it.id}".toUri()}")
                val builtProgram = program
                    .setContentId(it.id.toString())
                    .setTitle(it.title)
                    .setType(1)
                    .setDescription(it.description)
                    .setReleaseDate(it.year.toString())
                    .setDurationMillis(it.duration?.times(60_000) ?: 0)
                    .setLastPlaybackPositionMillis(0)
                    .setPosterArtUri(Uri.parse(it.banner))
                    .setPosterArtAspectRatio(0)
                    .setContentRatings(arrayOf(TvContentRating.createRating("null", "null", "null", null)))
                    .setChannelId(channelId)
                    .setIntentUri("https://www.media.example/product/detail/${it.id}".toUri())
                    .build()

                // Only IllegalArgumentException is caught, so one rejected item does not stop the
                // rest of the loop. Any other exception propagates to doWork.
                try {
                    PreviewChannelHelper(context).publishPreviewProgram(builtProgram).let {
                        Timber.d("Inserted program into channel: $builtProgram")
                    }
                } catch (e: IllegalArgumentException) {
                    Timber.d("Unable to add program: $builtProgram ," + e)
                }

            }
            return channelId

        }

        fun resourceUri(resources: Resources, id: Int): Uri {
            return Uri.Builder()
                    .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                    .authority(resources.getResourcePackageName(id))
                    .appendPath(resources.getResourceTypeName(id))
                    .appendPath(resources.getResourceEntryName(id))
                    .build()
        }

    }

    /**
     * On versions below O nothing is synced, yet the work still reports success. Any Exception,
     * including IOException from synchronize, returns failure rather than retry.
     */
    override fun doWork(): Result {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                synchronize(context)
            } else {
                Timber.d("Version not supported, aborting")
            }
        } catch (e: Exception) {
            return Result.failure()
        }
        return Result.success()
    }

}
