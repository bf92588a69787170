package cc.pribetia.spritz.feature.dashboard

import cc.pribetia.spritz.data.DataFilter

/**
 * Same forwarding as DashboardFilterSelectedWeb; both end in onFilterSelected.
 */
internal class DashboardFilterSelectedMobile(
    private val viewModel: DashboardViewModel,
) : Function1<DataFilter, Unit> {
    override fun invoke(filter: DataFilter) {
        viewModel.onFilterSelected(filter)
    }
}
