/*
 * Shows a bottom sheet list whose row rendering depends on an integer view type given at creation:
 * 1 speeds, 2 chapters, 3 quality choices, 4 and 5 label keys. newInstance packs the type, an
 * optional selected-row index as text and a serializable list into the fragment arguments.
 * onViewCreated reads them back and hands the list to the inner adapter. Tapping a row reports the
 * item, its position and the type to the listener set through setOnOptionSelectedListener, then
 * closes the sheet.
 */
package app.player.ui

import ai.OptionItemBinding
import ai.OptionsSheetBinding
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.ralronia.aegis.R
import pi.TimeFormatter
import model.Chapter

class PlayerOptionsSheet : BottomSheetDialogFragment() {

    private var _binding: OptionsSheetBinding? = null
    private val binding get() = _binding!!
    private var callback: SpeedPickerListener? = null
    private var recyclerView: RecyclerView? = null
    /**
     * Read from arguments in onViewCreated; the adapter switches on it, so a value outside 1 to 5
     * leaves rows with the layout's defaults.
     */
    private var viewType: Int? = null
    /**
     * Index of the selected row as a decimal string, or null when no row is marked; the adapter
     * parses it with toInt().
     */
    private var args: String? = null
    /**
     * Same list object the adapter holds; onClick reads the tapped item from here by adapter
     * position.
     */
    private var items: ArrayList<*>? = null

    override fun onStart() {
        super.onStart()
        // The fragment's view sits inside the dialog's bottom sheet container, so its parent is
        // the view BottomSheetBehavior is attached to.
        val bottomSheet = requireView().parent as View
        val behaviour = BottomSheetBehavior.from(bottomSheet)
        // Runs after onCreateDialog has set the collapsed state, so the sheet opens fully
        // expanded; skipping collapsed makes a drag down hide the sheet instead of stopping half
        // way.
        behaviour.setState(BottomSheetBehavior.STATE_EXPANDED)
        behaviour.setSkipCollapsed(true)
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        viewType = arguments?.getInt("view_type")
        args = arguments?.getString("args")
        @Suppress("UNCHECKED_CAST")
        items = arguments?.getSerializable("list") as ArrayList<*>
        recyclerView = view.findViewById(R.id.list)
        recyclerView?.layoutManager = LinearLayoutManager(
            context
        )
        // The adapter and view holders rely on viewType and args already being set above, since
        // binding reads them.
        val adapter = OptionsAdapter(items)
        recyclerView?.adapter = adapter
    }

    override fun getTheme(): Int {
        return R.style.NoBackgroundDialogTheme
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val sheet = BottomSheetDialog(
            requireContext(),
            getTheme()
        )
        sheet.behavior.setState(BottomSheetBehavior.STATE_COLLAPSED)
        return sheet
    }

    /**
     * Must be called before the sheet is shown for choices to be reported; onDestroyView clears it
     * again.
     */
    fun setOnOptionSelectedListener(callback: SpeedPickerListener) {
        this.callback = callback
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = OptionsSheetBinding.inflate(inflater, container, false)
        // The sheet copies the layout direction of the decor view reached through requireActivity(), so its
        // rows follow the same direction.
        val defaultDirection = requireActivity().window.decorView.layoutDirection
        binding.root.setBackgroundResource(R.drawable.rounded_dialog)
        binding.root.layoutDirection = defaultDirection
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
        // Detaching the adapter and dropping the callback releases the holders and the listener
        // together with the view.
        recyclerView?.adapter = null
        recyclerView = null
        callback = null
    }

    /**
     * Holds one row's title and icon; the adapter sets their text, image and visibility per view
     * type.
     */
    private inner class OptionViewHolder(binding: OptionItemBinding) :
        RecyclerView.ViewHolder(binding.root),
        View.OnClickListener {
        private val titleView: TextView = binding.textTitle
        private val iconView: ImageView = binding.icon

        fun getIcon(): ImageView {
            return iconView
        }

        fun getTitle(): TextView {
            return titleView
        }

        /**
         * Without a callback, the click still reaches dismiss().
         */
        override fun onClick(v: View?) {
            // bindingAdapterPosition indexes both the sheet's list and the adapter's list, which
            // are the same object, so item and position match.
            this@PlayerOptionsSheet.callback?.onOptionSelected(
                this@PlayerOptionsSheet.items?.get(bindingAdapterPosition),
                bindingAdapterPosition,
                this@PlayerOptionsSheet.viewType
            )
            dismiss()
        }

        init {
            itemView.setOnClickListener(this)
        }
    }

    private inner class OptionsAdapter(private val items: ArrayList<*>?) :
        RecyclerView.Adapter<OptionViewHolder>() {
        override fun getItemCount() = items?.size ?: 0

        /**
         * Types 2 to 5 filter the list by element type before indexing, so position points into
         * the filtered list; for a list holding only that type it equals the adapter position.
         */
        override fun onBindViewHolder(holder: OptionViewHolder, position: Int) {
            when (viewType) {
                1 -> {
                    val allSpeeds = items as ArrayList<Float>
                    // Picks the format by the first decimal: 1.25 gives 12 mod 10 = 2 and shows
                    // 1.25x; 2.0 gives 20 mod 10 = 0 and shows 2x without the trailing .0.
                    if ((allSpeeds[position] * 10).toInt().mod(10) != 0) {
                        holder.getTitle().text =
                            String.format("%sx", allSpeeds[position])
                    } else {
                        holder.getTitle().text =
                            String.format("%sx", allSpeeds[position].toInt())
                    }

                    // Compares values, not positions, so every row equal to the selected entry
                    // gets the check icon; with args null the icon visibility is left as the
                    // layout set it.
                    args?.let { idx ->
                        if (allSpeeds[position] == allSpeeds[idx.toInt()]) {
                            holder.getIcon().visibility = View.VISIBLE
                        } else holder.getIcon().visibility = View.INVISIBLE
                    }
                }

                2 -> {
                    // Each row shows the chapter title and its time formatted by TimeFormatter,
                    // with a fixed chapter icon.
                    val chapters = items?.filterIsInstance<Chapter>() as ArrayList<Chapter>
                    holder.getTitle().text = String.format(
                        "%s • %s ",
                        chapters[position].title(),
                        TimeFormatter.formatTime(chapters[position].time())
                    )
                    holder.getIcon().setImageResource(R.drawable.ic_player_chapter)
                }

                3 -> {
                    val qualities =
                        items?.filterIsInstance<VdoPlayerControlView.TrackOption>() as ArrayList<VdoPlayerControlView.TrackOption>
                    holder.getTitle().text = qualities[position].toString()
                    // TrackOption is a data class, so equality covers both its track and its
                    // label.
                    args?.let { idx ->
                        if (qualities[position] == qualities[idx.toInt()]) {
                            holder.getIcon().visibility = View.VISIBLE
                        } else holder.getIcon().visibility = View.INVISIBLE
                    }
                }

                4, 5 -> {
                    val strings = items?.filterIsInstance<String>() as ArrayList<String>
                    // The string key is mapped through TimeFormatter to both a label resource and
                    // an icon resource.
                    holder.getTitle().text = getString(TimeFormatter.getLabelRes(strings[position]))
                    holder.getIcon().setImageResource(TimeFormatter.getIconRes(strings[position]))
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionViewHolder {
            val binding = OptionItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return OptionViewHolder(binding)
        }
    }

    companion object OptionsSheetCompanion {
        /**
         * Arguments survive fragment recreation through the Bundle, unlike the listener; every
         * element of list must be serializable for putSerializable to store it.
         */
        fun newInstance(
            type: Int,
            args: String?,
            list: ArrayList<*>
        ): PlayerOptionsSheet {
            return PlayerOptionsSheet().apply {
                arguments = Bundle().apply {
                    putInt("view_type", type)
                    putString("args", args)
                    putSerializable("list", list)
                }
            }
        }
    }
}
