/*
 * Lets a DataViewModel serve as a (Sensor, ExportFormat) callback, passing the sensor and format,
 * in that order, to exportData.
 */
package cc.pribetia.spritz.feature.data

import cc.pribetia.spritz.data.ExportFormat
import cc.pribetia.spritz.data.device.Sensor

internal class ExportData8(
    private val viewModel: DataViewModel
) : Function2<Sensor, ExportFormat, Unit> {
    override operator fun invoke(
        sensor: Sensor,
        format: ExportFormat
    ) = viewModel.exportData(sensor, format)
}
