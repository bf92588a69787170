/*
 * Turns a DataViewModel into a (Long, Long) callback that hands start, then end, to
 * onCustomRangeSelected.
 */
package cc.pribetia.spritz.feature.data

internal class CustomRangeSelected7(
    private val viewModel: DataViewModel
) : Function2<Long, Long, Unit> {
    override operator fun invoke(
        start: Long,
        end: Long
    ) = viewModel.onCustomRangeSelected(start, end)
}
