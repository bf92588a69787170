/*
 * Wraps FieldSensorViewModel.onDailyDateSelected as a one-argument Long callback, passing the date
 * through unchanged.
 */
package cc.pribetia.spritz.feature.fieldsensor

internal class FieldSensorScreenDailyDateSelectedMobile(
    private val viewModel: FieldSensorViewModel
) : Function1<Long, Unit> {
    override fun invoke(date: Long) = viewModel.onDailyDateSelected(date)
}
