package cc.pribetia.spritz.feature.consumption

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Same target as CustomRangeSelectedRef3; startMillis and endMillis are forwarded in order
 * unchecked.
 */
internal class CustomRangeSelectedRef9(receiver: Any?) : FunctionReferenceImpl(2, receiver, ConsumptionViewModel::class.java, "onCustomRangeSelected", "onCustomRangeSelected(JJ)V", 0), Function2<Long, Long, Any?> {
    override fun invoke(startMillis: Long, endMillis: Long) {
        return (receiver as ConsumptionViewModel).onCustomRangeSelected(startMillis, endMillis)
    }
}
