/*
 * Forwards a two-Long custom range callback unchanged to
 * FieldSensorViewModel.onCustomRangeSelected, keeping argument order.
 */
package cc.pribetia.spritz.feature.fieldsensor

internal class FieldSensorScreenCustomRangeSelectedMobile(
    private val viewModel: FieldSensorViewModel
) : Function2<Long, Long, Unit> {
    override fun invoke(from: Long, to: Long) = viewModel.onCustomRangeSelected(from, to)
}
