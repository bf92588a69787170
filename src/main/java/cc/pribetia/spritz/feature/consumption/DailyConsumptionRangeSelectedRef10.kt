/*
 * Binds a ConsumptionViewModel as a two-argument function that forwards startMillis and endMillis
 * to onDailyConsumptionRangeSelected, in that order and unchecked.
 */
package cc.pribetia.spritz.feature.consumption

import kotlin.jvm.internal.FunctionReferenceImpl

internal class DailyConsumptionRangeSelectedRef10(receiver: Any?) : FunctionReferenceImpl(2, receiver, ConsumptionViewModel::class.java, "onDailyConsumptionRangeSelected", "onDailyConsumptionRangeSelected(JJ)V", 0), Function2<Long, Long, Any?> {
    override fun invoke(startMillis: Long, endMillis: Long) {
        // The receiver is cast on every call, so a receiver of any other type fails here.
        return (receiver as ConsumptionViewModel).onDailyConsumptionRangeSelected(startMillis, endMillis)
    }
}
