/*
 * Wraps a DataViewModel as a DataFilter callback that passes the given filter to onFilterSelected.
 */
package cc.pribetia.spritz.feature.data

import cc.pribetia.spritz.data.DataFilter

internal class FilterSelected1(
    private val viewModel: DataViewModel
) : Function1<DataFilter, Unit> {
    override operator fun invoke(it: DataFilter) = viewModel.onFilterSelected(it)
}
