/*
 * Plain holder for the one view SingleViewAdapter shows; adds no behavior.
 */
package ui.singleview

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SingleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {


}
