/*
 * Wraps the ViewModel's daily-consumption range handler as a Function2 callback, forwarding both
 * Long dates unchanged.
 */
package cc.pribetia.spritz.feature.dashboard

internal class DailyConsumptionRangeSelectedWeb(
    private val viewModel: DashboardViewModel,
) : Function2<Long, Long, Unit> {
    override fun invoke(
        startDate: Long,
        endDate: Long,
    ) {
        viewModel.onDailyConsumptionRangeSelected(startDate, endDate)
    }
}
