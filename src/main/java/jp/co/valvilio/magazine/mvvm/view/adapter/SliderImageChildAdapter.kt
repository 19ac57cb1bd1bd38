/*
 * Feeds slider items to SliderChildViewHolder as an endless carousel. It reports a huge count, and
 * onBindViewHolder folds each adapter position back onto the real data with a modulo.
 */
package jp.co.valvilio.magazine.mvvm.view.adapter

import android.view.ViewGroup

import jp.co.valvilio.magazine.mvvm.model.Slider
import jp.co.valvilio.magazine.mvvm.view.viewHolder.SliderChildViewHolder
import jp.co.valvilio.magazine.view.adapter.base.CornerBackgroundAdapter
import jp.co.valvilio.magazine.view.holder.base.BaseIssueViewHolder

class SliderImageChildAdapter : CornerBackgroundAdapter<Slider>() {
    /**
     * Items with the same position field are treated as the same slide.
     */
    override fun isDataEqual(lhs: Slider, rhs: Slider): Boolean =
        lhs.position == rhs.position

    override fun onBindViewHolder(holder: BaseIssueViewHolder<*>, position: Int) {
        val viewHolder = holder as SliderChildViewHolder
        // With three slides, adapter position 7 maps to index 7 % 3 = 1. The empty case never gets
        // here, because getItemCount returns 0 then.
        val mSlider = data[position % data.size]
        viewHolder.setupOriginalView(mSlider)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseIssueViewHolder<Slider> {
        return SliderChildViewHolder.create(parent, activity)
    }

    // Effectively endless list; positions wrap around the data in onBindViewHolder.
    override fun getItemCount(): Int {
        return if (data.isEmpty()) 0 else Integer.MAX_VALUE
    }

}
