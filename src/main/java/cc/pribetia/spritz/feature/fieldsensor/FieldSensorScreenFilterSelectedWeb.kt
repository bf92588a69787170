/*
 * Wraps FieldSensorViewModel.onFilterSelected as a DataFilter callback, passing the chosen filter
 * through to the view model unchanged.
 */
package cc.pribetia.spritz.feature.fieldsensor

import cc.pribetia.spritz.data.DataFilter

internal class FieldSensorScreenFilterSelectedWeb(
    private val viewModel: FieldSensorViewModel
) : Function1<DataFilter, Unit> {
    override fun invoke(filter: DataFilter) = viewModel.onFilterSelected(filter)
}
