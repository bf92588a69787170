/*
 * Wraps FieldSensorViewModel.onFieldSelected as a callback taking a nullable Device, so null is
 * passed through too.
 */
package cc.pribetia.spritz.feature.fieldsensor

import cc.pribetia.spritz.data.device.Device

internal class FieldSensorScreenFieldSelectedMobile(
    private val viewModel: FieldSensorViewModel
) : Function1<Device?, Unit> {
    override fun invoke(device: Device?) = viewModel.onFieldSelected(device)
}
