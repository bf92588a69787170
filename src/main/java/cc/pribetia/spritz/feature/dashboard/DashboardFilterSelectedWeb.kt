/*
 * Wraps the ViewModel's filter handler as a Function1 callback, forwarding each DataFilter
 * unchanged.
 */
package cc.pribetia.spritz.feature.dashboard

import cc.pribetia.spritz.data.DataFilter

internal class DashboardFilterSelectedWeb(
    private val viewModel: DashboardViewModel,
) : Function1<DataFilter, Unit> {
    override fun invoke(filter: DataFilter) {
        viewModel.onFilterSelected(filter)
    }
}
