/*
 * Wraps a receiver as a one-argument function that forwards a String to
 * AddAutomationViewModel.onFieldChanged; a receiver of another type fails the cast.
 */
package cc.pribetia.spritz.feature.automation

import kotlin.jvm.internal.FunctionReferenceImpl

private class FieldChangedReference(
    receiver: Any,
) : FunctionReferenceImpl(

    1,
    receiver,
    AddAutomationViewModel::class.java,
    "onFieldChanged",
    "onFieldChanged(Ljava/lang/String;)V",
    0,
),

    Function1<String, Any?> {
    override fun invoke(value: String) {
        return (this.receiver as AddAutomationViewModel).onFieldChanged(value)
    }
}
