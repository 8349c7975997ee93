package com.soltatec.app.files

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.soltatec.databinding.ItemPdfPageBinding

/**
 * Pages of a rendered PDF for the PdfViewerActivity list; each shows its "n / total" indicator.
 */
class PdfPageAdapter(private val pages: List<Bitmap>) : RecyclerView.Adapter<PdfPageAdapter.Holder>() {

    class Holder(val v: ItemPdfPageBinding) : RecyclerView.ViewHolder(v.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(ItemPdfPageBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.v.pageImage.setImageBitmap(pages[position])
        holder.v.pageIndicator.text = "${position + 1} / ${pages.size}"
    }

    override fun getItemCount(): Int = pages.size
}
