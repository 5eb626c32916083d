/*
 * Holds a setting's title, its option labels and the index of the chosen one, with equality and
 * hashing that follow the array's contents.
 */
package com.misazo.player.presentation.mobile.component.control.component.setting.model

/**
 * The selected index takes part in equality, so two models with the same options but different
 * choices are unequal.
 */
data class PlayerSettingSelectionModel(
    val title: String = "",
    var selectedOption: Int = 0,
    val options: Array<String>
) {
    // Arrays are compared by content, not by reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // This also rejects null and subclasses.
        if (javaClass != other?.javaClass) return false
        other as PlayerSettingSelectionModel
        if (title != other.title) return false
        if (selectedOption != other.selectedOption) return false
        if (!options.contentEquals(other.options)) return false
        return true
    }

    override fun hashCode(): Int {
        var result = title.hashCode()
        // The three parts are folded in the same order that equals checks them.
        result = 31 * result + selectedOption
        result = 31 * result + options.contentHashCode()
        return result
    }
}
