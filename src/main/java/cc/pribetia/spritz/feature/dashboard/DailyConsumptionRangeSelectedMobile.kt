package cc.pribetia.spritz.feature.dashboard

internal class DailyConsumptionRangeSelectedMobile(
    private val viewModel: DashboardViewModel,
) : Function2<Long, Long, Unit> {
    /**
     * Same forwarding as DailyConsumptionRangeSelectedWeb; dates pass through as given.
     */
    override fun invoke(
        startDate: Long,
        endDate: Long,
    ) {
        viewModel.onDailyConsumptionRangeSelected(startDate, endDate)
    }
}
