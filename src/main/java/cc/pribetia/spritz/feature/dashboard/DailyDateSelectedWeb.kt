/*
 * Exposes the ViewModel's daily-date handler as a single-Long Function1 callback.
 */
package cc.pribetia.spritz.feature.dashboard

internal class DailyDateSelectedWeb(
    private val viewModel: DashboardViewModel,
) : Function1<Long, Unit> {
    override fun invoke(date: Long) {
        viewModel.onDailyDateSelected(date)
    }
}
