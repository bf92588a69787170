/*
 * Declares each drawable as a lazily built DrawableResource on Res.drawable and registers all of
 * them, by bare name, in one collector function. Every resource gets an id of the form
 * "drawable:<name>" and exactly one ResourceItem, whose path is MD, then "drawable/", then the
 * file name. A property is built on its first read, and that same instance is returned afterwards.
 * The collector reads every property, so one call to it creates all 33. Adding a drawable takes
 * both a new property and a matching put in the collector; otherwise the name-keyed map will not
 * contain it.
 */
package spritz.composeapp.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem

/**
 * This base directory is prepended to every path in this file. The font file keeps its own private
 * copy of the same text, so the two must change together if the resources move. For example,
 * add_icon resolves to MD followed by "drawable/add_icon.xml".
 */
private const val MD: String = "composeResources/spritz.composeapp.generated.resources/"

/**
 * Kotlin's lazy runs this block once, in its default synchronized mode, and caches the result, so
 * every read of Res.drawable.add_icon returns the same object. An extension property cannot have a
 * backing field, so the cached value lives in a delegate held at file level.
 */
internal val Res.drawable.add_icon: DrawableResource by lazy {
      // The set holds one ResourceItem with an empty qualifier set, so this resource has a single
      // variant and nothing to choose by locale, theme or density. The same empty qualifiers and
      // -1, -1 arguments appear in every entry below.
      DrawableResource(
    "drawable:add_icon",
        setOf(
      ResourceItem(setOf(),
          "${MD}drawable/add_icon.xml", -1, -1),
    )
      )
}

internal val Res.drawable.allow_left: DrawableResource by lazy {
      DrawableResource(
    "drawable:allow_left",
        setOf(
      ResourceItem(setOf(),
          "${MD}drawable/allow_left.xml", -1, -1),
    )
      )
}

internal val Res.drawable.arrow_down: DrawableResource by lazy {
      DrawableResource(
    "drawable:arrow_down",
        setOf(
      ResourceItem(setOf(),
          "${MD}drawable/arrow_down.xml", -1, -1),
    )
      )
}

internal val Res.drawable.calendar_icon: DrawableResource by lazy {
      DrawableResource(
    "drawable:calendar_icon",
        setOf(
      ResourceItem(setOf(),
          "${MD}drawable/calendar_icon.xml", -1, -1),
    )
      )
}

/**
 * The resource name uses an underscore but the file on disk uses a hyphen
 * (compose-multiplatform.xml). The path therefore cannot be derived from the name and must be kept
 * exactly as written.
 */
internal val Res.drawable.compose_multiplatform: DrawableResource by lazy {
      DrawableResource(
    "drawable:compose_multiplatform",
        setOf(
      ResourceItem(setOf(),
          "${MD}drawable/compose-multiplatform.xml", -1, -1),
    )
      )
}

internal val Res.drawable.consumption_icon: DrawableResource by lazy {
      DrawableResource(
    "drawable:consumption_icon",
        setOf(
      ResourceItem(setOf(),
          "${MD}drawable/consumption_icon.xml", -1, -1),
    )
      )
}

internal val Res.drawable.dashboard_icon: DrawableResource by lazy {
      DrawableResource(
    "drawable:dashboard_icon",
        setOf(
      ResourceItem(setOf(),
          "${MD}drawable/dashboard_icon.xml", -1, -1),
    )
      )
}

internal val Res.drawable.data_icon: DrawableResource by lazy {
      DrawableResource(
    "drawable:data_icon",
        setOf(
      ResourceItem(setOf(),
          "${MD}drawable/data_icon.xml", -1, -1),
    )
      )
}

internal val Res.drawable.dot_menu_icon: DrawableResource by lazy {
      DrawableResource(
    "drawable:dot_menu_icon",
        setOf(
      ResourceItem(setOf(),
          "${MD}drawable/dot_menu_icon.xml", -1, -1),
    )
      )
}

internal val Res.drawable.electricity_icon: DrawableResource by lazy {
      DrawableResource(
    "drawable:electricity_icon",
        setOf(
      ResourceItem(setOf(),
          "${MD}drawable/electricity_icon.xml", -1, -1),
    )
      )
}

internal val Res.drawable.field_sensor_icon: DrawableResource by lazy {
      DrawableResource(
    "drawable:field_sensor_icon",
        setOf(
      ResourceItem(setOf(),
          "${MD}drawable/field_sensor_icon.xml", -1, -1),
    )
      )
}

internal val Res.drawable.hamburger_icon: DrawableResource by lazy {
      DrawableResource(
    "drawable:hamburger_icon",
        setOf(
      ResourceItem(setOf(),
          "${MD}drawable/hamburger_icon.xml", -1, -1),
    )
      )
}

internal val Res.drawable.humidity_icon: DrawableResource by lazy {
      DrawableResource(
    "drawable:humidity_icon",
        setOf(
      ResourceItem(setOf(),
          "${MD}drawable/humidity_icon.xml", -1, -1),
    )
      )
}

internal val Res.drawable.lca_icon: DrawableResource by lazy {
      DrawableResource(
    "drawable:lca_icon",
        setOf(
      ResourceItem(setOf(),
          "${MD}drawable/lca_icon.xml", -1, -1),
    )
      )
}

/**
 * Most entries point at .xml vector files, but this one and the other login and branding images
 * (login_header, partners_logo and both powered_by_pribetia entries) point at .png files.
 */
internal val Res.drawable.login_background: DrawableResource by lazy {
      DrawableResource(
    "drawable:login_background",
        setOf(
      ResourceItem(setOf(),
          "${MD}drawable/login_background.png", -1, -1),
    )
      )
}

internal val Res.drawable.login_header: DrawableResource by lazy {
      DrawableResource(
    "drawable:login_header",
        setOf(
      ResourceItem(setOf(),
          "${MD}drawable/login_header.png", -1, -1),
    )
      )
}

internal val Res.drawable.logout_icon: DrawableResource by lazy {
      DrawableResource(
    "drawable:logout_icon",
        setOf(
      ResourceItem(setOf(),
          "${MD}drawable/logout_icon.xml", -1, -1),
    )
      )
}

internal val Res.drawable.partners_logo: DrawableResource by lazy {
      DrawableResource(
    "drawable:partners_logo",
        setOf(
      ResourceItem(setOf(),
          "${MD}drawable/partners_logo.png", -1, -1),
    )
      )
}

internal val Res.drawable.powered_by_pribetia: DrawableResource by lazy {
      DrawableResource(
    "drawable:powered_by_pribetia",
        setOf(
      ResourceItem(setOf(),
          "${MD}drawable/powered_by_pribetia.png", -1, -1),
    )
      )
}

internal val Res.drawable.powered_by_pribetia_white: DrawableResource by lazy {
      DrawableResource(
    "drawable:powered_by_pribetia_white",
        setOf(
      ResourceItem(setOf(),
          "${MD}drawable/powered_by_pribetia_white.png", -1, -1),
    )
      )
}

internal val Res.drawable.pressure_icon: DrawableResource by lazy {
      DrawableResource(
    "drawable:pressure_icon",
        setOf(
      ResourceItem(setOf(),
          "${MD}drawable/pressure_icon.xml", -1, -1),
    )
      )
}

internal val Res.drawable.rain_icon: DrawableResource by lazy {
      DrawableResource(
    "drawable:rain_icon",
        setOf(
      ResourceItem(setOf(),
          "${MD}drawable/rain_icon.xml", -1, -1),
    )
      )
}

internal val Res.drawable.soil_temp_icon: DrawableResource by lazy {
      DrawableResource(
    "drawable:soil_temp_icon",
        setOf(
      ResourceItem(setOf(),
          "${MD}drawable/soil_temp_icon.xml", -1, -1),
    )
      )
}

internal val Res.drawable.sun_icon: DrawableResource by lazy {
      DrawableResource(
    "drawable:sun_icon",
        setOf(
      ResourceItem(setOf(),
          "${MD}drawable/sun_icon.xml", -1, -1),
    )
      )
}

internal val Res.drawable.temperature_icon: DrawableResource by lazy {
      DrawableResource(
    "drawable:temperature_icon",
        setOf(
      ResourceItem(setOf(),
          "${MD}drawable/temperature_icon.xml", -1, -1),
    )
      )
}

internal val Res.drawable.user_icon: DrawableResource by lazy {
      DrawableResource(
    "drawable:user_icon",
        setOf(
      ResourceItem(setOf(),
          "${MD}drawable/user_icon.xml", -1, -1),
    )
      )
}

internal val Res.drawable.uv_icon: DrawableResource by lazy {
      DrawableResource(
    "drawable:uv_icon",
        setOf(
      ResourceItem(setOf(),
          "${MD}drawable/uv_icon.xml", -1, -1),
    )
      )
}

internal val Res.drawable.water_icon: DrawableResource by lazy {
      DrawableResource(
    "drawable:water_icon",
        setOf(
      ResourceItem(setOf(),
          "${MD}drawable/water_icon.xml", -1, -1),
    )
      )
}

internal val Res.drawable.wind_dir_icon: DrawableResource by lazy {
      DrawableResource(
    "drawable:wind_dir_icon",
        setOf(
      ResourceItem(setOf(),
          "${MD}drawable/wind_dir_icon.xml", -1, -1),
    )
      )
}

internal val Res.drawable.wind_icon: DrawableResource by lazy {
      DrawableResource(
    "drawable:wind_icon",
        setOf(
      ResourceItem(setOf(),
          "${MD}drawable/wind_icon.xml", -1, -1),
    )
      )
}

/**
 * These three properties are declared after the others, yet the collector puts them in their
 * alphabetical positions. Declaration order in this file has no effect on the lookup map.
 */
internal val Res.drawable.calendar: DrawableResource by lazy {
      DrawableResource(
    "drawable:calendar",
        setOf(
      ResourceItem(setOf(),
          "${MD}drawable/calendar.xml", -1, -1),
    )
      )
}

internal val Res.drawable.clock: DrawableResource by lazy {
      DrawableResource(
    "drawable:clock",
        setOf(
      ResourceItem(setOf(),
          "${MD}drawable/clock.xml", -1, -1),
    )
      )
}

internal val Res.drawable.ic_download: DrawableResource by lazy {
      DrawableResource(
    "drawable:ic_download",
        setOf(
      ResourceItem(setOf(),
          "${MD}drawable/ic_download.xml", -1, -1),
    )
      )
}

/**
 * Fills the caller's map with one entry per drawable: the key is the bare name and the value is
 * the lazy property, so the first call builds every DrawableResource. The puts run in alphabetical
 * order, and a map that keeps insertion order, like the one from mutableMapOf, iterates in that
 * order; for example, "calendar" comes before "calendar_icon". A key already in the map is
 * overwritten, because put replaces existing values. The annotation requires callers to opt in.
 */
@InternalResourceApi
internal fun _collectCommonMainDrawable0Resources(map: MutableMap<String, DrawableResource>) {
  map.put("add_icon", Res.drawable.add_icon)
  map.put("allow_left", Res.drawable.allow_left)
  map.put("arrow_down", Res.drawable.arrow_down)
  map.put("calendar", Res.drawable.calendar)
  map.put("calendar_icon", Res.drawable.calendar_icon)
  map.put("clock", Res.drawable.clock)
  map.put("compose_multiplatform", Res.drawable.compose_multiplatform)
  map.put("consumption_icon", Res.drawable.consumption_icon)
  map.put("dashboard_icon", Res.drawable.dashboard_icon)
  map.put("data_icon", Res.drawable.data_icon)
  map.put("dot_menu_icon", Res.drawable.dot_menu_icon)
  map.put("electricity_icon", Res.drawable.electricity_icon)
  map.put("field_sensor_icon", Res.drawable.field_sensor_icon)
  map.put("hamburger_icon", Res.drawable.hamburger_icon)
  map.put("humidity_icon", Res.drawable.humidity_icon)
  map.put("ic_download", Res.drawable.ic_download)
  map.put("lca_icon", Res.drawable.lca_icon)
  map.put("login_background", Res.drawable.login_background)
  map.put("login_header", Res.drawable.login_header)
  map.put("logout_icon", Res.drawable.logout_icon)
  map.put("partners_logo", Res.drawable.partners_logo)
  map.put("powered_by_pribetia", Res.drawable.powered_by_pribetia)
  map.put("powered_by_pribetia_white", Res.drawable.powered_by_pribetia_white)
  map.put("pressure_icon", Res.drawable.pressure_icon)
  map.put("rain_icon", Res.drawable.rain_icon)
  map.put("soil_temp_icon", Res.drawable.soil_temp_icon)
  map.put("sun_icon", Res.drawable.sun_icon)
  map.put("temperature_icon", Res.drawable.temperature_icon)
  map.put("user_icon", Res.drawable.user_icon)
  map.put("uv_icon", Res.drawable.uv_icon)
  map.put("water_icon", Res.drawable.water_icon)
  map.put("wind_dir_icon", Res.drawable.wind_dir_icon)
  // This is the last of 33 puts, one for each declared property. Every key matches its property
  // name exactly, so looking up "wind_icon" returns Res.drawable.wind_icon, and an unknown name
  // returns null.
  map.put("wind_icon", Res.drawable.wind_icon)
}
