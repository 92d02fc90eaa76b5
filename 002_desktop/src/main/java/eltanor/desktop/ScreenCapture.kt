package eltanor.desktop

import java.awt.GraphicsDevice
import java.awt.GraphicsEnvironment
import java.awt.Image
import java.awt.Rectangle
import java.awt.Robot
import java.awt.image.BufferedImage
import eltanor.core.RgbImage

/** Screen capture via java.awt.Robot (no external deps), one Robot per GraphicsDevice. */
class ScreenCapture {
    // One Robot per display device; we pick the device that intersects the
    // capture region.
    private val robots = HashMap<GraphicsDevice, Robot>()

    /** Asks for the multi-resolution variant set and keeps the variant with the
     *  most pixels. Falls back to a plain single-resolution capture when no
     *  variant is available. */
    fun capture(region: Rectangle): BufferedImage {
        val device = deviceFor(region)
        val robot = robots.getOrPut(device) { Robot(device) }
        // The region is in logical coordinates; on a scaled display the variant set also holds a
        // larger image at physical pixel size.
        val multi = robot.createMultiResolutionScreenCapture(region)
        // On a 2x display, a 100x50 region gives 100x50 and 200x100 variants, and the 200x100 one
        // wins.
        val best = multi.resolutionVariants.maxByOrNull { it.getWidth(null) * it.getHeight(null) }
            ?: return robot.createScreenCapture(region)
        return toBuffered(best)
    }

    /** Captures `region` and converts it to an RgbImage. */
    fun captureRgb(region: Rectangle): RgbImage = toRgb(capture(region))

    companion object {
        fun screens(): List<GraphicsDevice> =
            GraphicsEnvironment.getLocalGraphicsEnvironment().screenDevices.toList()

        fun deviceFor(region: Rectangle): GraphicsDevice {
            val all = screens()
            // A region spanning two screens goes to the first listed screen it touches. With no
            // match, the first screen is used; an empty list makes first() throw.
            return all.firstOrNull {
                it.defaultConfiguration.bounds.intersects(region)
            } ?: all.first()
        }

        fun toBuffered(img: Image): BufferedImage {
            // An existing TYPE_INT_RGB image is returned as the same instance, so the caller
            // shares its pixels.
            if (img is BufferedImage && img.type == BufferedImage.TYPE_INT_RGB) return img
            val b = BufferedImage(img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_INT_RGB)
            // Drawing into TYPE_INT_RGB drops any alpha channel.
            val g = b.createGraphics(); g.drawImage(img, 0, 0, null); g.dispose(); return b
        }

        fun toRgb(b: BufferedImage): RgbImage {
            val px = IntArray(b.width * b.height)
            // Scan size equals the width, so the pixel at (x, y) lands at px[y * width + x].
            b.getRGB(0, 0, b.width, b.height, px, 0, b.width)
            return RgbImage(b.width, b.height, px)
        }

        fun toBuffered(img: RgbImage): BufferedImage {
            val b = BufferedImage(img.width, img.height, BufferedImage.TYPE_INT_RGB)
            b.setRGB(0, 0, img.width, img.height, img.pixels, 0, img.width)
            return b
        }
    }
}
