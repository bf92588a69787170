// Part of the stand-in backend (see StandInBackend.kt): the export files and the map tile.
package stub.backend

import org.dhatim.fastexcel.Workbook
import java.awt.BasicStroke
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.time.Instant
import javax.imageio.ImageIO

object Exports {
    fun csv(series: List<Pair<Instant, Double>>): ByteArray =
        (listOf("timestamp,value") + series.map { (time, value) -> "$time,$value" }).joinToString("\n", postfix = "\n").toByteArray()

    fun xlsx(series: List<Pair<Instant, Double>>, key: String): ByteArray {
        val out = ByteArrayOutputStream()
        val workbook = Workbook(out, "spritz-stand-in", "1.0")
        val sheet = workbook.newWorksheet(key.take(31))
        sheet.value(0, 0, "timestamp")
        sheet.value(0, 1, "value")
        series.forEachIndexed { i, (time, value) ->
            sheet.value(i + 1, 0, time.toString())
            sheet.value(i + 1, 1, value)
        }
        workbook.finish()
        return out.toByteArray()
    }

    /** A line chart of the series, oldest on the left, scaled to its own minimum and maximum. */
    fun jpg(series: List<Pair<Instant, Double>>, title: String): ByteArray {
        System.setProperty("java.awt.headless", "true")
        val width = 800
        val height = 400
        val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
        val g = image.createGraphics()
        g.color = Color.WHITE
        g.fillRect(0, 0, width, height)
        g.color = Color.DARK_GRAY
        g.drawString(title, 20, 24)
        g.drawLine(40, height - 40, width - 20, height - 40)
        g.drawLine(40, 40, 40, height - 40)
        if (series.isNotEmpty()) {
            val min = series.minOf { it.second }
            val span = (series.maxOf { it.second } - min).takeIf { it > 0 } ?: 1.0
            val step = if (series.size > 1) (width - 60.0) / (series.size - 1) else 0.0
            val xs = series.indices.map { (40 + it * step).toInt() }.toIntArray()
            val ys = series.map { (height - 40 - (it.second - min) / span * (height - 80)).toInt() }.toIntArray()
            g.color = Color(0x4E, 0x7D, 0x2C)
            g.stroke = BasicStroke(2f)
            g.drawPolyline(xs, ys, series.size)
        }
        g.dispose()
        return ByteArrayOutputStream().also { ImageIO.write(image, "jpg", it) }.toByteArray()
    }

    /** A plain map tile: light green with a darker border, so the tile grid shows. */
    val tile: ByteArray by lazy {
        System.setProperty("java.awt.headless", "true")
        val image = BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB)
        val g = image.createGraphics()
        g.color = Color(0xDD, 0xEB, 0xD0)
        g.fillRect(0, 0, 256, 256)
        g.color = Color(0xA8, 0xC0, 0x90)
        g.drawRect(0, 0, 255, 255)
        g.dispose()
        ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }
}
