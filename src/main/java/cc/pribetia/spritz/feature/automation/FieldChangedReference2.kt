/*
 * A second one-argument function object bound to a receiver that casts it to
 * AddAutomationViewModel and passes each String to onFieldChanged.
 */
package cc.pribetia.spritz.feature.automation

import kotlin.jvm.internal.FunctionReferenceImpl

private class FieldChangedReference2(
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
