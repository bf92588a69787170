package cc.pribetia.spritz.feature.consumption

import kotlin.jvm.internal.FunctionReferenceImpl

internal class CustomRangeSelectedRef3(receiver: Any?) : FunctionReferenceImpl(2, receiver, ConsumptionViewModel::class.java, "onCustomRangeSelected", "onCustomRangeSelected(JJ)V", 0), Function2<Long, Long, Any?> {
    /**
     * Arguments keep their order: p0 goes first, p1 second, with no checks between.
     */
    override fun invoke(p0: Long, p1: Long) {
        return (receiver as ConsumptionViewModel).onCustomRangeSelected(p0, p1)
    }
}
