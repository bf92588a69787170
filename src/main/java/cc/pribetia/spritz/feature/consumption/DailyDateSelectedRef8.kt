/*
 * Binds a ConsumptionViewModel as a one-argument function that passes a millisecond value
 * unchanged to onDailyDateSelected; the receiver is cast on every call.
 */
package cc.pribetia.spritz.feature.consumption

import kotlin.jvm.internal.FunctionReferenceImpl

internal class DailyDateSelectedRef8(receiver: Any?) : FunctionReferenceImpl(1, receiver, ConsumptionViewModel::class.java, "onDailyDateSelected", "onDailyDateSelected(J)V", 0), Function1<Long, Any?> {
    override fun invoke(millis: Long) {
        return (receiver as ConsumptionViewModel).onDailyDateSelected(millis)
    }
}
