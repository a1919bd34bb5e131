/*
 * Callback that hands the clicked RecyclerView item, typed T, to the listener.
 */
package quanovex.biz.pushupcounter.core.recyclerview

interface OnRecyclerItemClickListener<T> {
    fun onRecyclerItemClick(item: T)
}
