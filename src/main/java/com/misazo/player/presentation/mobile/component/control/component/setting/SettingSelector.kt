/*
 * Three composables each wrap one setting in a single PlayerSettingSelectionModel (title,
 * preselected index, option labels) and show it through PlayerSettingSelectionView. The chosen
 * label is turned back into the caller's value: speed labels are parsed into a Float, quality
 * labels are passed on unchanged, and language names are mapped back to codes. Each index helper
 * falls back to a fixed index when the current value is not found.
 */
package com.misazo.player.presentation.mobile.component.control.component.setting

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.res.stringResource

import com.misazo.player.presentation.mobile.component.control.component.setting.model.PlayerSettingSelectionModel
import com.misazo.ui.R
import com.misazo.ui.util.LanguageUtils

@Composable
fun PlaybackSpeedSelector(
    speed: Float,
    show: Boolean,
    onDismiss: () -> Unit,
    onSelectedResult: (speed: Float) -> Unit
) {
    val values = listOf(PlayerSettingSelectionModel(
        stringResource(R.string.choose_playback_speed),
        getSpeedIndex(speed),
        stringArrayResource(R.array.playback_speed_options),
    ))

    PlayerSettingSelectionView(
        show = show,
        items = values,
        onDismiss = onDismiss
    ) {
        onSelectedResult(getSpeedResultValue(it))
    }
}

/**
 * Keeps the text before the first "x" and parses it, so a label such as "1.25x" yields 1.25f; a
 * non-numeric prefix throws NumberFormatException.
 */
private fun getSpeedResultValue(value: String) = value.split("x")[0].toFloat()

private fun getSpeedIndex(speed: Float) : Int {
    // Exact Float match; the position here is used as the index into playback_speed_options, so
    // both must list speeds in the same order.
    val index = listOf(0.5f,0.75f,1f,1.25f,1.5f).indexOf(speed)
    // An unlisted speed such as 2f preselects index 2, which is the 1f entry here.
    return if(index != -1) index else 2
}

@Composable
fun VideoQualitySelector(
    show: Boolean,
    defaultVideoQuality: String,
    options: Array<String>,
    onDismiss: () -> Unit,
    onSelectedResult: (quality: String) -> Unit
){

    val values = listOf(PlayerSettingSelectionModel(
        stringResource(R.string.select_playback_quality),
        getQualityIndex(options,defaultVideoQuality),
        options
    ))

    PlayerSettingSelectionView(
        show = show,
        items = values,
        onDismiss = onDismiss
    ) {
        onSelectedResult(it)
    }

}

private fun getQualityIndex(options: Array<String>, defaultVideoQuality: String) : Int {
    val index = options.indexOf(defaultVideoQuality)
    // An unknown quality, or an empty options array, gives index 0.
    return if(index != -1) index else 0
}

@Composable
fun LanguageSelector(
    defaultAudioLanguage: String,
    audioOptions: List<String>,
    show: Boolean,
    onDismiss: () -> Unit,
    onSelectedResult: (language: String) -> Unit
){

    val context = LocalContext.current
    // The index is found in the code list but applied to the converted name array, so it lines up
    // only if the conversion yields one name per code in the same order.
    val values = listOf(PlayerSettingSelectionModel(
        stringResource(R.string.Audio),
        getLanguageIndex(audioOptions,defaultAudioLanguage),
        LanguageUtils.convertToLanguageNameList(
            languageCodes = audioOptions,
            context = context
        ).toTypedArray()
    ))

    PlayerSettingSelectionView(
        show = show,
        items = values,
        onDismiss = onDismiss,
    ) { // map the selected language name back to its code
        onSelectedResult(LanguageUtils.getLanguageCode(context, it))
    }
}

private fun getLanguageIndex(list: List<String>, language: String) : Int {
    val res = list.indexOf(language)
    // Falls back to the first language when the default is absent.
    return if(res != -1) res else 0
}
