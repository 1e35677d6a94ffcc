/*
 * Wraps the platform magnetometer as a cold Flow of Reading values. The sensor is looked up once
 * when the repository is built. Each collection registers its own listener, turns every sensor
 * event into a Reading carrying the magnitude of its three axes, and unregisters when the
 * collector stops.
 */
package tv.aldezo.fin.sensors

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.Flow
import kotlin.math.sqrt

/**
 * Streams magnetometer readings together with the field magnitude so a person
 * can watch for unusual magnetic fields.
 */
class MagnetometerRepository(context: Context) {

    data class Reading(val microTesla: Float, val x: Float, val y: Float, val z: Float)

    private val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
    private val sensor: Sensor? = sensorManager?.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)

    val available: Boolean get() = sensor != null

    /**
     * Euclidean length of the field vector; for example, axes 30, 40 and 0 give sqrt(900 + 1600) =
     * 50.
     */
    fun magnitude(x: Float, y: Float, z: Float): Float = sqrt((x * x) + (y * y) + (z * z))

    fun readings(): Flow<Reading> = callbackFlow {
        val manager = sensorManager
        val mag = sensor
        // With no sensor service or no magnetometer, the flow completes at once without emitting,
        // so callers should check available to tell this apart from a quiet sensor.
        if (manager == null || mag == null) {
            close()
            return@callbackFlow
        }
        val listener = object : SensorEventListener {
            override fun onSensorChanged(event: SensorEvent) {
                val x = event.values[0]
                val y = event.values[1]
                val z = event.values[2]
                trySend(Reading(magnitude(x, y, z), x, y, z))
            }

            override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) = Unit
        }
        manager.registerListener(listener, mag, SensorManager.SENSOR_DELAY_UI)
        awaitClose { manager.unregisterListener(listener) }
    }
}
