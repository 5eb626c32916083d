package com.misazo.ui.util.datetime

import com.misazo.activity.util.Utils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Turns the API's ISO-8601 date-times into the text the screens show. */
object DateTimeUtils {
    private fun parse(dateIn: String) = Utils.formatISO8601DateString(dateIn)

    /** "d MMM yyyy - HH:mm" in the given language and this device's time zone; text that is no date comes back as it is. */
    fun convertToDisplayDateTime(dateIn: String, language: String): String =
        parse(dateIn)?.let { SimpleDateFormat("d MMM yyyy - HH:mm", Locale(language)).format(it) } ?: dateIn

    /** The day in full, such as "Wednesday 16 December 2026", in the given language. */
    fun convertToDisplayDateTimeLong(dateIn: String, language: String): String =
        parse(dateIn)?.let { SimpleDateFormat("EEEE d MMMM yyyy", Locale(language)).format(it) } ?: dateIn

    /** Milliseconds since the date; 0 for one to come or no date. */
    fun getCreatedTimeDuration(dateIn: String?): Long =
        dateIn?.let(::parse)?.let { (System.currentTimeMillis() - it.time).coerceAtLeast(0) } ?: 0

    /** Milliseconds from now until the date; 0 when it has passed or is no date. */
    fun getCountDownTimeDuration(dateIn: String?): Long =
        dateIn?.let(::parse)?.let { (it.time - System.currentTimeMillis()).coerceAtLeast(0) } ?: 0

    /** The day, such as "16 Dec 2026", in the given language. */
    fun convertToDateString(date: Date, language: String): String = SimpleDateFormat("d MMM yyyy", Locale(language)).format(date)

    /** The time of day, such as "19:30"; null without a date. */
    fun convertToTimeString(date: Date?): String? = date?.let { SimpleDateFormat("HH:mm", Locale.getDefault()).format(it) }

    /** A length in seconds as "m:ss", or "h:mm:ss" from an hour on. */
    fun convertToClipDuration(seconds: Long): String =
        if (seconds >= 3600) String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
        else String.format("%d:%02d", seconds / 60, seconds % 60)
}
