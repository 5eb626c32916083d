/*
 * Responds to broadcasts from the TV home-screen provider. When the system asks to initialize
 * programs, it enqueues a one-time TVMediaSynchronizer job through WorkManager. When a preview
 * program is added to Watch Next, it only logs that program's id, and any other action is just
 * logged.
 */
package com.misazo.activity.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.tvprovider.media.tv.TvContractCompat
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.misazo.activity.workers.TVMediaSynchronizer
import timber.log.Timber

class TVLauncherReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        Timber.d("onReceive ${intent?.action}")
        when (intent?.action) {
            TvContractCompat.ACTION_PREVIEW_PROGRAM_ADDED_TO_WATCH_NEXT -> {
                // Bundle.getLong returns 0 when the id extra is absent, so programId is null only
                // when the intent carries no extras at all.
                val programId = intent.extras?.getLong(TvContractCompat.EXTRA_PREVIEW_PROGRAM_ID)
                Timber.d("user added program $programId to watch next")
            }
            TvContractCompat.ACTION_INITIALIZE_PROGRAMS -> {
                Timber.d("Handling INITIALIZE_PROGRAMS broadcast")
                WorkManager.getInstance(context!!).enqueue(
                    OneTimeWorkRequest.Builder(TVMediaSynchronizer::class.java).build()
                )
            }
            else -> Timber.d("We got broadcast action : ${intent?.action}")
        }
    }
}
