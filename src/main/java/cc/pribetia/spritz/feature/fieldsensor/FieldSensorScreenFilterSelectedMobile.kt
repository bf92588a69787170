/*
 * Wraps FieldSensorViewModel.onFilterSelected as a one-argument DataFilter callback, passing the
 * chosen filter through unchanged.
 */
package cc.pribetia.spritz.feature.fieldsensor

import cc.pribetia.spritz.data.DataFilter

internal class FieldSensorScreenFilterSelectedMobile(
    private val viewModel: FieldSensorViewModel
) : Function1<DataFilter, Unit> {
    override fun invoke(filter: DataFilter) = viewModel.onFilterSelected(filter)
}
