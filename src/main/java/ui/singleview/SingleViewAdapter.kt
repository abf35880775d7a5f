package ui.singleview

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class SingleViewAdapter(private val view: View) : RecyclerView.Adapter<SingleViewHolder>() {

    // The single item shows the given view as is, so there is nothing to bind.
    fun bind(holder: SingleViewHolder, position: Int) {

    }

    /**
     * Always wraps the same view, and a view can have only one parent, so this assumes a single
     * holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SingleViewHolder {
        return SingleViewHolder(view)
    }

    override fun getItemCount(): Int = 1

    override fun onBindViewHolder(holder: SingleViewHolder, position: Int) = bind(holder, position)

}
