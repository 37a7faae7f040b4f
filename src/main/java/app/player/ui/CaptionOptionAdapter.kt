/*
 * Backs a RecyclerView of caption search results from the adapter's own copy of the list; each row
 * shows the caption's start time, two spaces, then its text. Rows reuse the option_item layout
 * with its icon hidden.
 */
package app.player.ui

import ai.OptionItemBinding
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import caption.Caption
import pi.TimeFormatter

/**
 * Lists caption search results as "start  text"; a tapped row hands its caption to onClick.
 */
class CaptionOptionAdapter(
    private val context: Context,
    private val onClick: (Caption?) -> Unit,
) : RecyclerView.Adapter<CaptionOptionAdapter.CaptionViewHolder>() {
    private val captions = ArrayList<Caption>()

    fun setCaptions(captions: List<Caption>) {
        // Copies into the adapter's own list, so later changes to the caller's list do not reach
        // the rows.
        this.captions.clear()
        this.captions.addAll(captions)
        notifyDataSetChanged()
    }

    fun clearItems() {
        captions.clear()
        notifyDataSetChanged()
    }

    override fun getItemCount() = captions.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        CaptionViewHolder(OptionItemBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun onBindViewHolder(holder: CaptionViewHolder, position: Int) {
        val caption = captions[position]
        // A null text shows as empty, leaving just the time and the two spaces.
        holder.binding.textTitle.text = "${TimeFormatter.formatTime(caption.startTime)}  ${caption.text ?: ""}"
    }

    inner class CaptionViewHolder(val binding: OptionItemBinding) : RecyclerView.ViewHolder(binding.root) {
        init {
            binding.icon.visibility = View.GONE
            // getOrNull turns an unbound position such as NO_POSITION (-1) into a null caption
            // passed to onClick.
            itemView.setOnClickListener { onClick(captions.getOrNull(bindingAdapterPosition)) }
        }
    }
}
