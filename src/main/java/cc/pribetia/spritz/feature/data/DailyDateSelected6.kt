/*
 * Exposes DataViewModel.onDailyDateSelected as a Function1 of Long, passing the value straight
 * through.
 */
package cc.pribetia.spritz.feature.data

internal class DailyDateSelected6(
    private val viewModel: DataViewModel
) : Function1<Long, Unit> {
    override operator fun invoke(it: Long) = viewModel.onDailyDateSelected(it)
}
