/*
 * Reports RecyclerView items once each, when more than 70% of their area is on screen.
 * observeVisibility keeps a set of already-reported ids and runs a check after every scroll and
 * layout change. trackVisibleItems walks the first-to-last visible positions of a
 * LinearLayoutManager and measures each child. The list-bounds Rect comes from a ReplayProvider
 * that is rewound after each pass, so it is created once and reused.
 */
@file:JvmName("VisibleItemsKt")

package app.list

import android.graphics.Rect
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.transsion.theme.R

fun RecyclerView.observeVisibility(
        getStableDataId: ((Int) -> Any)?,
        shouldTrack: ((Int, RecyclerView.ViewHolder) -> Boolean)?,
        callBack: (Int, RecyclerView.ViewHolder) -> Boolean) {
    val previousVisibleIds = mutableSetOf<Any>()
    val rectProvider = ReplayProvider<Any>({ Rect() })
    setTag(R.id.I2, previousVisibleIds)

    val checkVisibility = {
        trackVisibleItems(this, rectProvider) { index, viewHolder ->
            if (shouldTrack == null || shouldTrack(index, viewHolder)) {
                // The id falls back to the adapter position only when no getStableDataId is given.
                val dataId = getStableDataId?.invoke(index) ?: index
                if (dataId !in previousVisibleIds) {
                    // The id is recorded only when the callback returns true, so a false return
                    // lets the item be reported again on the next pass.
                    if (callBack(index, viewHolder)) {
                        previousVisibleIds.add(dataId)
                    }
                }
            }
        }
    }

    this.addOnScrollListener(object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            checkVisibility()
        }
    })

    this.addOnLayoutChangeListener { view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
        checkVisibility()
    }
}


private fun trackVisibleItems(listView: RecyclerView, rectProvider: ReplayProvider<Any>, onViewVisible: (Int, RecyclerView.ViewHolder) -> Unit) {
    if (listView.layoutManager !is LinearLayoutManager) return

    (listView.layoutManager as? LinearLayoutManager)?.apply {
        val listViewRect = rectProvider.getOrCompute() as Rect
        // If the list is off screen there is nothing to measure; rewinding keeps the cached Rect
        // for the next call.
        if (!listView.getGlobalVisibleRect(listViewRect)) {
            rectProvider.reset()
            return
        }

        val visibleRect = rectProvider.getOrCompute() as Rect
        val firstVisibleIndex = findFirstVisibleItemPosition()
        val lastVisibleIndex = findLastVisibleItemPosition()
        // Ordering the two positions lets the loop run forward whatever order they come back in.
        val start = minOf(firstVisibleIndex, lastVisibleIndex)
        val end = maxOf(firstVisibleIndex, lastVisibleIndex)
        for (index in start..end) {
            val child = findViewByPosition(index) ?: continue
            val viewHolder = listView.getChildViewHolder(child)
            val childRect = Rect()
            val isVisible = child.getGlobalVisibleRect(childRect)
            // Visible area over full area, with the divisor at least 0.1 so a zero-size child
            // cannot divide by zero; a 100x200 child showing 100x150 gives 15000/20000 = 0.75 and
            // is reported.
            val visiblePercentage = (childRect.height() * childRect.width()) / (child.height * child.width).toFloat().coerceAtLeast(0.1f)

            // more than 70% visible
            if (isVisible && visiblePercentage > 0.7f) {
                onViewVisible(index, viewHolder)
            }
        }

        // Rewinds so the next pass reuses the same Rect objects.
        rectProvider.reset()
    }
}
