package cc.pribetia.spritz.feature.consumption

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Same target as CustomRangeSelectedRef3; p0 and p1 are forwarded in order unchecked.
 */
internal class CustomRangeSelectedRef9(receiver: Any?) : FunctionReferenceImpl(2, receiver, ConsumptionViewModel::class.java, "onCustomRangeSelected", "onCustomRangeSelected(JJ)V", 0), Function2<Long, Long, Any?> {
    override fun invoke(p0: Long, p1: Long) {
        return (receiver as ConsumptionViewModel).onCustomRangeSelected(p0, p1)
    }
}
