package com.misazo.activity.util

import android.content.Context
import android.content.Intent
import android.media.MediaDrm
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.misazo.activity.R
import com.misazo.activity.api.model.EpisodeElement
import com.misazo.activity.tv.ui.TVFastTrackBuySingleEpisodeActivity
import com.misazo.activity.tv.ui.TVFastTrackBuySingleEpisodeActivityMode
import com.misazo.activity.tv.ui.TVPackageActivity
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.TimeUnit

/** Date texts and device checks shared by the Gen-A screens. */
object Utils {
    val WIDEVINE_UUID = UUID(-0x121074568629b532L, -0x5c37d8232ae2de13L)
    private val ISO_PATTERNS = listOf("yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd")

    fun isGooglePlayServicesAvailable(context: Context): Boolean =
        GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS

    /** No Huawei Mobile Services library is part of the app. */
    fun isHMSAvailable(context: Context): Boolean = false

    fun isWideVineDRMAvailable(): Boolean = try {
        MediaDrm.isCryptoSchemeSupported(WIDEVINE_UUID)
    } catch (ex: Exception) {
        false
    }

    /** Parses the API's ISO-8601 dates (with or without time and zone); null when none fits. */
    fun formatISO8601DateString(dateString: String): Date? {
        for (pattern in ISO_PATTERNS) {
            try {
                val format = SimpleDateFormat(pattern, Locale.US)
                if (!pattern.contains("X")) format.timeZone = TimeZone.getDefault()
                return format.parse(dateString)
            } catch (ex: ParseException) {
                // try the next pattern
            }
        }
        return null
    }

    /** Opens the fast-track offer for an episode of a product, from where the caller says it was opened. */
    fun openTVFastTrackBuyOptionSelectActivity(context: Context, movieElementJson: String?, episodeElementJson: String, mode: TVFastTrackBuySingleEpisodeActivityMode) {
        context.startActivity(Intent(context, TVFastTrackBuySingleEpisodeActivity::class.java)
            .putExtra(TVPackageActivity.kMovieElementJson, movieElementJson)
            .putExtra(TVFastTrackBuySingleEpisodeActivity.kEpisodeElementJson, episodeElementJson)
            .putExtra(TVFastTrackBuySingleEpisodeActivity.kMode, mode.name))
    }

    /** "16 Dec 2026 14:30": day, month, year and time, split by spaces; the text itself when it is no date. */
    fun formatExpireDate(dateString: String): String = formatDate(dateString, Locale.ENGLISH)

    /** As formatExpireDate with Thai month names; the year stays Gregorian. */
    fun formatExpireDateTH(dateString: String): String = formatDate(dateString, Locale("th", "TH"))

    private fun formatDate(dateString: String, locale: Locale): String {
        val date = formatISO8601DateString(dateString) ?: return dateString
        return SimpleDateFormat("d MMM yyyy HH:mm", locale).apply {
            calendar = java.util.GregorianCalendar(locale)
        }.format(date)
    }

    /** "16 Dec": the day and month only. */
    fun formatEasyDate(context: Context, dateString: String): String {
        val date = formatISO8601DateString(dateString) ?: return dateString
        return SimpleDateFormat("d MMM", context.resources.configuration.locales[0]).format(date)
    }

    fun isAfterDate(date: Date, other: Date): Boolean = date.after(other)

    /** Whole days from now until the date; 0 when it is past or no date. */
    fun daysUntilExpiresAt(dateString: String): Long {
        val date = formatISO8601DateString(dateString) ?: return 0
        return TimeUnit.MILLISECONDS.toDays(date.time - System.currentTimeMillis()).coerceAtLeast(0)
    }

    /** The weekday's name in the app's language for an English day name or number (1 = Monday). */
    fun getLocalizedDayOfWeek(context: Context, day: String): String {
        val days = listOf("monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday")
        val index = day.trim().toIntOrNull()?.minus(1) ?: days.indexOf(day.trim().lowercase())
        if (index !in days.indices) return day
        val calendar = java.util.Calendar.getInstance()
        calendar.set(java.util.Calendar.DAY_OF_WEEK, (index + 1) % 7 + 1)
        return SimpleDateFormat("EEEE", context.resources.configuration.locales[0]).format(calendar.time)
    }

    fun getLocalizedKind(context: Context, kind: String): String = when (kind.lowercase()) {
        "movie" -> context.getString(R.string.Movie)
        "series" -> context.getString(R.string.Series)
        else -> kind
    }

    fun getFirstEpisode(episodes: List<EpisodeElement>?): EpisodeElement? = episodes?.firstOrNull()
}
