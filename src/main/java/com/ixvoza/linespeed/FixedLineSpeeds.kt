package com.ixvoza.linespeed

import android.content.Context
import androidx.annotation.Keep
import app.support.AssetReader
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import linespeed.FixedLineSpeedLookup
import logging.Logger
import preferences.AppPreferences

/**
 * Model class for `linespeeds.json`. Contains a hierarchy of line speed categories;
 * each category has a name ([Category.name]) and holds a list of entries ([Category.entries]).
 *
 * @see Companion.load
 */
class FixedLineSpeeds {
    /**
     * Stays -1 when the JSON has no "version" field, and in the empty instance that load returns
     * when reading or parsing fails.
     */
    @SerializedName("version")
    val fileVersion = -1

    /**
     * Categories that can be chosen during line speed classification.
     */
    @SerializedName("categories")
    val categories = mutableListOf<Category>()

    /**
     * Looks up an entry by its associated access point network BSSID.
     *
     * @return the entry with [FixedLineSpeedEntry.id] corresponding to the given [bssID]
     * or `null` if not found.
     */
    fun findEntryByBssid(bssID: String): FixedLineSpeedEntry? = findEntryById(AppPreferences.idForBssid(bssID))


    /**
     * Finds the category that contains the given [entry].
     *
     * @see findPosition
     */
    fun findCategoryOf(entry: FixedLineSpeedEntry) = categories.first { it.entries.contains(entry) }

    /**
     * Looks up an entry by the given [id] in any category.
     */
    fun findEntryById(id: Int): FixedLineSpeedEntry? {
        // Any exception during the search is logged and treated as "not found", so callers only
        // ever see an entry or null.
        try {
            for (cat in categories)
                // Categories are searched in list order and the first match is returned, so a
                // duplicate id in a later category is never found.
                (FixedLineSpeedLookup.findById(cat.entries, id) as FixedLineSpeedEntry?)?.let { return it }
        } catch (e: Exception) {
            Logger.d(e, "getEntryById: failed to find entry with id=$id")
        }

        return null
    }


    /**
     * Finds the category index and entry index that contains a [FixedLineSpeedEntry] with given [id].
     * The index of the category in the list, and the index of the entry within its `entries` field
     * will be returned as a [EntryPosition] object.
     *
     * Will return a [EntryPosition] with value -1 for both fields if the entry is not found.
     *
     * @see findCategoryOf
     */
    fun findPosition(id: Int): EntryPosition {
        val categoryPos = categories.indexOfFirst { category -> category.entries.any { it.id == id } }
        // The entry index is looked up only inside the matching category. When no category
        // matches, both indices are -1 and isValid() is false.
        val entryPos = if (categoryPos >= 0)
            FixedLineSpeedLookup.indexOfId(categories[categoryPos].entries, id) else -1

        return EntryPosition(categoryPos, entryPos)
    }

    /**
     * A category that holds a list of [FixedLineSpeedEntry]es.
     *
     * @property name     the category name
     * @property entries  the list of [FixedLineSpeedEntry]es in this category
     */
    @Keep
    data class Category(
            @SerializedName("name")
            val name: String = "",

            @SerializedName("entries")
            val entries: MutableList<FixedLineSpeedEntry> = mutableListOf()
    ) {
        /**
         * The category spinner's ArrayAdapter shows each item's toString(), so this is the label
         * the user sees.
         */
        override fun toString(): String {
            return name
        }
    }

    /**
     * The position of an entry in the [FixedLineSpeeds.categories] list, where the [categoryPos]
     * is the position of the [Category] and the [entryPos] is the position within the entries of the [Category]
     */
    data class EntryPosition(val categoryPos: Int, val entryPos: Int) {
        /**
         * Both indices must be non-negative. A position with only the category found is not valid.
         */
        fun isValid(): Boolean = categoryPos >= 0 && entryPos >= 0
    }

    companion object {
        private const val LINE_SPEEDS_JSON = "linespeeds.json"

        /**
         * Reads and parses the line speeds from `linespeeds.json` file in app's assets,
         * or returns an empty instance if that fails.
         */
        @JvmStatic
        fun load(context: Context): FixedLineSpeeds {
            return try {
                // The asset is read and parsed in one step, so a missing file and malformed JSON
                // both end in the empty fallback below.
                parseJson(AssetReader.readAsset(context.assets, LINE_SPEEDS_JSON).toString())
            } catch (e: Exception) {
                Logger.d(e, "from: ")
                // The fallback has no categories and version -1, so lookups return null or an
                // invalid position rather than throwing.
                FixedLineSpeeds()
            }
        }

        /**
         * Parses line speed information from given json input string.
         *
         * @param input the JSON string to be parsed
         * @return parsed LineSpeeds information from the input string.
         */
        fun parseJson(input: String): FixedLineSpeeds {
            return Gson().fromJson(input, FixedLineSpeeds::class.java)
        }
    }
}
