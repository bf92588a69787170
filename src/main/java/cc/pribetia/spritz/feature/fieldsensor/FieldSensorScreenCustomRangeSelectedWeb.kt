/*
 * Forwards a two-Long custom range callback to FieldSensorViewModel.onCustomRangeSelected, keeping
 * from and to order.
 */
package cc.pribetia.spritz.feature.fieldsensor

internal class FieldSensorScreenCustomRangeSelectedWeb(
    private val viewModel: FieldSensorViewModel
) : Function2<Long, Long, Unit> {
    override fun invoke(from: Long, to: Long) = viewModel.onCustomRangeSelected(from, to)
}
