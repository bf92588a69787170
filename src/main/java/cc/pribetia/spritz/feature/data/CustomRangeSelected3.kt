/*
 * Wraps a DataViewModel as a (Long, Long) function that forwards start and end unchanged to
 * onCustomRangeSelected.
 */
package cc.pribetia.spritz.feature.data

internal class CustomRangeSelected3(
    private val viewModel: DataViewModel
) : Function2<Long, Long, Unit> {
    override operator fun invoke(
        start: Long,
        end: Long
    ) = viewModel.onCustomRangeSelected(start, end)
}
