/*
 * Wraps a DataViewModel as a (Sensor, ExportFormat) function that forwards both arguments
 * unchanged to exportData; the view model reference is its only state.
 */
package cc.pribetia.spritz.feature.data

import cc.pribetia.spritz.data.ExportFormat
import cc.pribetia.spritz.data.device.Sensor

internal class ExportData4(
    private val viewModel: DataViewModel
) : Function2<Sensor, ExportFormat, Unit> {
    override operator fun invoke(
        sensor: Sensor,
        format: ExportFormat
    ) = viewModel.exportData(sensor, format)
}
