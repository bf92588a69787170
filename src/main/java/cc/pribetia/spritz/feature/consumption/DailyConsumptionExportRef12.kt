/*
 * Binds a ConsumptionViewModel as a one-argument function that hands the chosen ExportFormat to
 * its exportDailyConsumption, doing the same job as DailyConsumptionExportRef6.
 */
package cc.pribetia.spritz.feature.consumption

import cc.pribetia.spritz.data.ExportFormat
import kotlin.jvm.internal.FunctionReferenceImpl

internal class DailyConsumptionExportRef12(receiver: Any?) : FunctionReferenceImpl(1, receiver, ConsumptionViewModel::class.java, "exportDailyConsumption", "exportDailyConsumption(Lcc/pribetia/spritz/data/ExportFormat;)V", 0), Function1<ExportFormat, Any?> {
    override fun invoke(format: ExportFormat) {
        // The receiver is cast on each call, so any other receiver type fails here.
        return (receiver as ConsumptionViewModel).exportDailyConsumption(format)
    }
}
