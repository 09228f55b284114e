/*
 * Checks FaceIdRepository.detect on two PNG files drawn in code: a crude face it should find and a
 * plain blue fill it should not. setUp connects to the test Backend and signs in before each test.
 * png draws each picture into a 200×240 image and writes it to a TemporaryFolder, which JUnit
 * empties after each test.
 */
package com.weltelor.x.faceid

import com.weltelor.x.testing.Backend
import com.weltelor.x.testing.await
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FaceIdRepositoryTest {

    @get:Rule
    val folder = TemporaryFolder()

    @Before
    fun setUp() {
        Backend.connect()
        Backend.login("13800000031")
    }

    @Test
    fun detect_findsAFaceOnAPortraitAndNoneOnASky() {
        assertTrue(FaceIdRepository.getInstance().detect(portrait()).await())
        assertFalse(FaceIdRepository.getInstance().detect(sky()).await())
    }

    /** A skin-toned oval with dark eyes and mouth on a grey background. */
    private fun portrait(): File = png("portrait.png") { g ->
        g.color = Color(120, 130, 140)
        g.fillRect(0, 0, 200, 240)
        g.color = Color(224, 172, 140)
        g.fillOval(55, 40, 90, 120)
        g.color = Color(40, 30, 30)
        // The eyes at y 80 and the mouth at y 128 lie inside the oval, which spans x 55–145 and y
        // 40–160.
        g.fillOval(78, 80, 12, 8)
        g.fillOval(110, 80, 12, 8)
        g.fillRect(88, 128, 24, 6)
    }

    private fun sky(): File = png("sky.png") { g ->
        g.color = Color(90, 150, 230)
        g.fillRect(0, 0, 200, 240)
    }

    private fun png(name: String, draw: (java.awt.Graphics2D) -> Unit): File {
        // Matches the 200×240 fill of both pictures, so no unpainted border is left.
        val image = BufferedImage(200, 240, BufferedImage.TYPE_INT_RGB)
        val g = image.createGraphics()
        draw(g)
        // The graphics context is released once drawing ends, before the image is encoded to the
        // file.
        g.dispose()
        return folder.newFile(name).also { ImageIO.write(image, "png", it) }
    }
}
