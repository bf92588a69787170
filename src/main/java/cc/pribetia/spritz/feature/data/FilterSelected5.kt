/*
 * Exposes DataViewModel.onFilterSelected as a Function1 of DataFilter, forwarding the filter it
 * receives unchanged.
 */
package cc.pribetia.spritz.feature.data

import cc.pribetia.spritz.data.DataFilter

internal class FilterSelected5(
    private val viewModel: DataViewModel
) : Function1<DataFilter, Unit> {
    override operator fun invoke(it: DataFilter) = viewModel.onFilterSelected(it)
}
