/*
 * Shows a horizontal row of clickable children inflated from a merge layout and tracks a 1-based
 * rating chosen by tapping one of them. A tap, or a call to setRating, stores the rating as a
 * zero-based index, clears every child's selected state and then selects each child from the first
 * up to that index. Only taps notify the listener; setRating does not, and a rating of 0 or less
 * leaves every child unselected.
 */
package com.ixvoza.questionnaireLib.ui.components

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.appseleration.speedtest.R

internal class HorizontalRatingBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = -1,
) : LinearLayout(context, attrs, defStyle) {
    /**
     * Zero-based index of the chosen child, where -1 means nothing is chosen, so getRating then
     * reports 0.
     */
    private var ratingIndex: Int = -1
    private var ratingChangedListener: OnRatingChangedListener? = null

    init {
        setupViews(context)
    }

    private fun setupViews(context: Context) {
        inflate(context, R.layout.merge_rating_bar_item, this)
        val childCount = childCount
        repeat(childCount) { index ->
            getChildAt(index).setOnClickListener(::onRatingClick)
        }
    }

    private fun clearStars() {
        repeat(childCount) { index ->
            getChildAt(index).isSelected = false
        }
    }

    private fun onRatingClick(view: View) {
        val parent = view.parent as ViewGroup
        // indexOfChild is zero-based, so tapping the third child gives a rating of 3.
        setRating(parent.indexOfChild(view) + 1)

        ratingChangedListener?.onRatingChanged(getRating())
    }

    private fun highlightStars(index: Int) {
        if (index >= 0) {
            repeat(index + 1) { currentIndex -> getChildAt(currentIndex).isSelected = true }
        }
    }

    fun getRating(): Int = ratingIndex + 1

    fun setOnRatingChangedListener(listener: OnRatingChangedListener?) {
        ratingChangedListener = listener
    }

    fun setRating(value: Int) {
        ratingIndex = value - 1
        // Clearing first lets a lower rating deselect the children above it, so going from 4 to 2
        // leaves only the first two selected.
        clearStars()
        highlightStars(ratingIndex)
    }

    interface OnRatingChangedListener {
        fun onRatingChanged(rating: Int)
    }
}
