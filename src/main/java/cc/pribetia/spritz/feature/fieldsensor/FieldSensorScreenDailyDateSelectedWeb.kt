/*
 * Wraps FieldSensorViewModel.onDailyDateSelected as a Long callback, passing the date through
 * unchanged.
 */
package cc.pribetia.spritz.feature.fieldsensor

internal class FieldSensorScreenDailyDateSelectedWeb(
    private val viewModel: FieldSensorViewModel
) : Function1<Long, Unit> {
    override fun invoke(date: Long) = viewModel.onDailyDateSelected(date)
}
