/*
 * Defines the app's menu entries, each with an Italian title, a subtitle and an optional drawable
 * icon, and keeps the five entries that make up the main menu in a shared companion list.
 */
package cc.pribetia.spritz.data

import org.jetbrains.compose.resources.DrawableResource
import spritz.composeapp.generated.resources.Res
import spritz.composeapp.generated.resources.consumption_icon
import spritz.composeapp.generated.resources.dashboard_icon
import spritz.composeapp.generated.resources.data_icon
import spritz.composeapp.generated.resources.field_sensor_icon
import spritz.composeapp.generated.resources.lca_icon

/**
 * The icon defaults to null, so entries built without one, such as ADD_AUTOMATION and LOGOUT,
 * carry no drawable.
 */
enum class MenuItem(val title: String, val subtitle: String, val icon: DrawableResource? = null) {
    DASHBOARD(
        title = "Dashboard",
        subtitle = "Piattaforma Integrata per la Gestione dei Pascoli e dell’Ecosistema",
        icon = Res.drawable.dashboard_icon
    ),
    FIELDS(
        title = "Campi e sensori",
        subtitle = "Visualizza i dettagli e la lista completa dei tuoi campi.",
        icon = Res.drawable.field_sensor_icon
    ),
    CONSUMPTION(
        title = "Consumi idrici ed elettrici",
        subtitle = "Esplora i dati sulla biomassa e sul valore ecologico del territorio.",
        icon = Res.drawable.consumption_icon,
    ),
    LCA(
        title = "Modelli LCA",
        subtitle = "Monitoraggio ambientale attraverso dati meteo aggiornati e osservazioni satellitari",
        icon = Res.drawable.lca_icon,
    ),
    DATA(
        title = "Storici e grafici",
        subtitle = "Inserisci i dati strutturali e le condizioni fisiche del tuo gregge.",
        icon = Res.drawable.data_icon,
    ),
    /**
     * The positional arguments set the title and an empty subtitle; neither of these last two
     * entries appears in mainMenuItemList.
     */
    ADD_AUTOMATION("Imposta automazione", ""),
    LOGOUT("Logout", "");

    companion object {
        /**
         * Declared as var on the companion, so any reassignment replaces the list for every
         * reader; it holds only the five entries that have icons.
         */
        var mainMenuItemList =  listOf<MenuItem>(
            DASHBOARD,
            FIELDS,
            CONSUMPTION,
            LCA,
            DATA,
        )
    }
}
