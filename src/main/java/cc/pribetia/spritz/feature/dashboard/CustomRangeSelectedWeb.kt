/*
 * Wraps the ViewModel's custom-range handler as a Function2 callback, forwarding start and end
 * unchanged.
 */
package cc.pribetia.spritz.feature.dashboard

internal class CustomRangeSelectedWeb(
    private val viewModel: DashboardViewModel,
) : Function2<Long, Long, Unit> {
    override fun invoke(
        start: Long,
        end: Long,
    ) {
        viewModel.onCustomRangeSelected(start, end)
    }
}
