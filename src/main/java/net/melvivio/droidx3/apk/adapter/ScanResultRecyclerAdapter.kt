/*
 * Shows a list of ScanResult items in rows inflated from ItemScanresultBinding, and sends clicks
 * on a row or on its remove button to the two lambdas given to the constructor. ListAdapter
 * compares each submitted list with DIFF, so rows are matched by targetPath and rebound only when
 * the item object itself has changed.
 */
package net.melvivio.droidx3.apk.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import net.melvivio.d3o.ap.AppInfoUtils
import net.melvivio.droidx3.apk_service.databinding.ItemScanresultBinding
import net.melvivio.droidx3.engine.ScanResult

/** Rows of the scan-result list: a click on a row opens it, its button removes the detected app or file. */
class ScanResultRecyclerAdapter(
    private val onItemClickListener: (ScanResult) -> Unit,
    private val onButtonClickListener: (ScanResult) -> Unit
) : ListAdapter<ScanResult, ScanResultRecyclerAdapter.ViewHolder>(DIFF) {

    class ViewHolder(val binding: ItemScanresultBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(ItemScanresultBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    /**
     * The listeners are set again on every bind, so a recycled row reports the ScanResult now at
     * its position and not the one it showed first.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val scanResult = getItem(position)
        val context = holder.itemView.context
        holder.binding.apply {
            ivScanresultIcon.setImageDrawable(AppInfoUtils.loadAppIcon(context, scanResult))
            tvScanresultName.text = AppInfoUtils.loadAppLabel(context, scanResult)
            tvScanresultDescription.text = scanResult.description
            root.setOnClickListener { onItemClickListener(scanResult) }
            btnScanresultRemove.setOnClickListener { onButtonClickListener(scanResult) }
        }
    }

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<ScanResult>() {
            // Two results with the same targetPath count as one row. areContentsTheSame then
            // compares identity, so a new ScanResult object for that path is always rebound, even
            // when its fields are equal.
            override fun areItemsTheSame(oldItem: ScanResult, newItem: ScanResult) = oldItem.targetPath == newItem.targetPath

            override fun areContentsTheSame(oldItem: ScanResult, newItem: ScanResult) = oldItem === newItem
        }
    }
}
