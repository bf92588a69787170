/*
 * Wraps a receiver as a one-argument function; invoke casts it to AddAutomationViewModel and
 * forwards the String to onIrrigationTimeChanged.
 */
package cc.pribetia.spritz.feature.automation

import kotlin.jvm.internal.FunctionReferenceImpl

private class IrrigationTimeChangedReference(
    receiver: Any,
) : FunctionReferenceImpl(

    1,
    receiver,
    AddAutomationViewModel::class.java,
    "onIrrigationTimeChanged",
    "onIrrigationTimeChanged(Ljava/lang/String;)V",
    0,
),

    Function1<String, Any?> {
    override fun invoke(value: String) {
        return (this.receiver as AddAutomationViewModel).onIrrigationTimeChanged(value)
    }
}
