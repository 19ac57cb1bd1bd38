/*
 * Page data loading runs a synchronous hook, then an asynchronous hook; subclasses override
 * either, as both default to doing nothing.
 */
package jp.co.valvilio.magazine.mvvm.view.fragment

import jp.co.valvilio.magazine.view.adapter.base.CornerBackgroundAdapter

abstract class CmsPageFragment : BasePageFragment() {
    override fun setupData(baseViewAdapter: CornerBackgroundAdapter<*>) {
        setupDataSync()
        setupDataAsync()
    }

    protected open fun setupDataSync() {}
    protected open fun setupDataAsync() {}

    /**
     * Writes to the inherited baseViewAdapter property, not to the adapter passed into setupData.
     */
    protected fun setDataToViewAdapter(data: List<*>) {
        this.baseViewAdapter.setData(data)
    }
}
