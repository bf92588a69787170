package cc.pribetia.spritz.feature.dashboard

/**
 * Same forwarding as DailyDateSelectedWeb; the date is not converted here.
 */
internal class DailyDateSelectedMobile(
    private val viewModel: DashboardViewModel,
) : Function1<Long, Unit> {
    override fun invoke(date: Long) {
        viewModel.onDailyDateSelected(date)
    }
}
