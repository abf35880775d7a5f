/*
 * Inflates a list-item layout into this ConstraintLayout and fills its leading image and title
 * from resource ids passed at construction. bind runs once from init, so the view is populated
 * before the constructor returns. The inner OSListItemView is kept and exposed through getItemView
 * for callers that need the inner row.
 */
package com.transsion.theme.mine

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import com.transsion.widgetslistitemlayout.OSListItemView
import app.resources.ColorRes
import app.resources.IdRes
import app.resources.LayoutRes

class MineItemView(context: Context, drawableId: Int, @StringRes titleId: Int) :
    ConstraintLayout(context) {
    private var listItemView: OSListItemView? = null

    init {
        bind(drawableId, titleId)
    }

    private fun bind(@DrawableRes drawableId: Int?, @StringRes titleId: Int?) {
        // Inflating with this as root and attachToRoot true returns this layout, so findViewById
        // searches the freshly inflated children.
        listItemView =
            (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
                LayoutRes.mineItem, this, true
            ).findViewById(IdRes.listItem)
        listItemView?.setLeftImageStrokeColor(Color.WHITE)
        drawableId?.let {
            listItemView?.getImageView(0)?.setImageResource(it)
        }
        titleId?.let {
            listItemView?.getViewTitle()?.text = context.getString(it)
        }
        // Replaces the white stroke set above, so only this resource color remains on the image.
        listItemView?.setLeftImageStrokeColor(resources.getColor(ColorRes.leftImageStroke))
    }

    fun getItemView(): View? {
        return listItemView
    }
}
