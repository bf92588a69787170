package cc.pribetia.spritz.feature.consumption

import kotlin.jvm.internal.FunctionReferenceImpl

internal class CustomRangeSelectedRef3(receiver: Any?) : FunctionReferenceImpl(2, receiver, ConsumptionViewModel::class.java, "onCustomRangeSelected", "onCustomRangeSelected(JJ)V", 0), Function2<Long, Long, Any?> {
    /**
     * Arguments keep their order: startMillis goes first, endMillis second, with no checks between.
     */
    override fun invoke(startMillis: Long, endMillis: Long) {
        return (receiver as ConsumptionViewModel).onCustomRangeSelected(startMillis, endMillis)
    }
}
