package cc.pribetia.spritz.feature.dashboard

internal class CustomRangeSelectedMobile(
    private val viewModel: DashboardViewModel,
) : Function2<Long, Long, Unit> {
    /**
     * Same forwarding as CustomRangeSelectedWeb; start and end are not compared here.
     */
    override fun invoke(
        start: Long,
        end: Long,
    ) {
        viewModel.onCustomRangeSelected(start, end)
    }
}
