/*
 * Wraps a DataViewModel as a one-Long function that calls onDailyDateSelected with the value.
 */
package cc.pribetia.spritz.feature.data

internal class DailyDateSelected2(
    private val viewModel: DataViewModel
) : Function1<Long, Unit> {
    override operator fun invoke(it: Long) = viewModel.onDailyDateSelected(it)
}
