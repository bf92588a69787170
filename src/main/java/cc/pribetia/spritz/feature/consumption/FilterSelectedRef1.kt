/*
 * Binds a ConsumptionViewModel as a one-argument function that forwards the chosen DataFilter to
 * onFilterSelected; invoke casts the receiver each time, failing for any other type.
 */
package cc.pribetia.spritz.feature.consumption

import cc.pribetia.spritz.data.DataFilter
import kotlin.jvm.internal.FunctionReferenceImpl

internal class FilterSelectedRef1(receiver: Any?) : FunctionReferenceImpl(1, receiver, ConsumptionViewModel::class.java, "onFilterSelected", "onFilterSelected(Lcc/pribetia/spritz/data/DataFilter;)V", 0), Function1<DataFilter, Any?> {
    override fun invoke(filter: DataFilter) {
        return (receiver as ConsumptionViewModel).onFilterSelected(filter)
    }
}
