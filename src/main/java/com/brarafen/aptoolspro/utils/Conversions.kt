/*
 * Converts numbers between units of pressure, torque, temperature, length, volume and speed. Each
 * public function takes a Double and builds a ConversionResult that pairs the value, rendered as
 * text through the shared formatter, with a fact drawn at random from that quantity's list. Every
 * non-temperature pair uses one factor, multiplied in one direction and divided in the other.
 * Temperature pairs use a formula with an offset instead. Nothing here keeps state between calls
 * apart from the random choice of fact.
 */
package com.brarafen.aptoolspro.utils

import java.text.DecimalFormat

/**
 * The pattern keeps at most five fraction digits and drops trailing zeros, so 2.5 prints as "2.5"
 * and 3.0 as "3". It has no required integer digit, so 0.5 prints as ".5". It has no grouping
 * separator. Symbols come from the default locale, so a comma may appear as the decimal mark.
 */
private val decimalFormat = DecimalFormat("#.#####")

// --- Datos curiosos por tipo de conversión ---
private val pressureCuriosities = listOf(
    "En Europa y Asia la presión de neumáticos se expresa casi siempre en Bar.",
    "Los sensores de presión de turbo miden en kPa porque manejan rangos altos.",
    "La presión atmosférica media al nivel del mar es ≈1013 hPa.",
    "1 PSI nació de un experimento en EE.UU. para calibrar bombas hidráulicas.",
    "En motores turbo, la presión de sobrealimentación suele medirse en PSI o BAR.",
    "En autos de pista se ajusta la presión de neumáticos antes y después de cada sesión.",
    "Un sensor MAP de 3 bar permite medir hasta 2 bar de boost sobre presión atmosférica.",
    "En drag racing, usar la presión adecuada en llantas traseras mejora el 60ft inicial.",
    "En motores de alto desempeño, la presión de aceite se monitorea en tiempo real para evitar daños."
)

/**
 * Every fact list here has nine entries. random() throws on an empty list, so each list must keep
 * at least one entry.
 */
private val torqueCuriosities = listOf(
    "En competiciones de montaña usan Nm para calcular par motor bajo carga.",
    "El ajuste de bujías a menudo se indica en ft·lb en manuales norteamericanos.",
    "Kg·m era popular en manuales de los años 60 para pares de apriete.",
    "Una llave dinamométrica digital te muestra siempre Nm por precisión.",
    "Los valores de torque en Nm son esenciales para configurar launch control y tracción.",
    "En autos de rally, cada tornillo de suspensión se aprieta con torque específico en kg·m.",
    "El torque motor influye directamente en el comportamiento de la tracción al salir de curva.",
    "Un torque alto en bajas revoluciones mejora la aceleración desde parado en piques.",
    "Las llaves dinamométricas electrónicas usadas en F1 garantizan precisión absoluta en armado."
)

/**
 * Drawn by all six temperature functions, Kelvin ones included.
 */
private val temperatureCuriosities = listOf(
    "Los termómetros de taller en EE.UU. suelen llevar escala Fahrenheit.",
    "En simulaciones de motor se usan Kelvin para evitar valores negativos.",
    "El agua hierve a 100 °C (212 °F) al nivel del mar, pero cambia con la altitud.",
    "Muchos sensores de EGT miden en °C por rapidez de respuesta.",
    "Los sistemas de inyección ajustan mezcla según la temperatura del refrigerante (°C).",
    "En ECU tuning, la temperatura de admisión (IAT) es crítica para evitar detonación.",
    "Los EGT (temperatura de gases de escape) en motores turbo superan los 850 °C fácilmente.",
    "Un termostato racing abre a temperaturas más bajas para mantener mejor rendimiento.",
    "Las fallas por sobrecalentamiento son comunes en drift cuando no se controla bien el K."
)

/**
 * Drawn by all eight length functions.
 */
private val lengthCuriosities = listOf(
    "El grosor de las pastillas de freno se chequea en mm para mayor precisión.",
    "En USA miden diámetros de pistón en pulgadas y luego convierten a mm.",
    "1 pulgada = 25.4 mm exactos, definido en 1959 por acuerdos internacionales.",
    "A la hora de rectificar cilindros, el mecanizado se indica siempre en milésimas de pulgada.",
    "El despeje del suelo se mide en mm y afecta la carga aerodinámica en autos de pista.",
    "Los sistemas de coilovers permiten ajustar altura en mm con precisión por rueda.",
    "El recorrido de suspensión en mm se calcula para evitar bottom-out en circuitos.",
    "Las varillas de válvulas se fabrican a la medida exacta en mm para motores preparados.",
    "Las levas de alto lift indican su carrera en milímetros para maximizar apertura de válvula."
)

private val volumeCuriosities = listOf(
    "En Latinoamérica la gasolina se vende siempre en litros, nunca en galones.",
    "1 galón (US) = 3.785 L; el británico es un poco más grande (4.546 L).",
    "En pistas de carreras llevan bidones etiquetados en litros para control de peso.",
    "Los tanques de combustible de motos de competición se diseñan en litros exactos.",
    "Los tanques fuel cell en autos de carreras están calibrados en litros exactos.",
    "En tuning de motores, la cilindrada (cm³) define el nivel de torque base disponible.",
    "Los inyectores se clasifican por volumen en cc/min para seleccionar el adecuado.",
    "Un swirl pot o tanque anti-vacío en carreras evita pérdidas de presión de combustible.",
    "En drift, los sistemas de recuperación de vapor controlan volumen de expansión por calor."
)

private val speedCuriosities = listOf(
    "Los velocímetros de autos deportivos marcan tanto km/h como mph.",
    "En Japón casi todos los autos muestran velocidades en km/h únicamente.",
    "1 km/h ≈ 0.621 mph: imprescindible para traducciones de manuales importados.",
    "En rallies clásicos se usaban odómetros calibrados en millas para etapas especiales.",
    "El gearing de un auto racing se ajusta para lograr velocidad final exacta por pista.",
    "En drag racing, se usa un datalogger para registrar velocidad por milisegundo.",
    "Los GPS de competición registran velocidad en km/h y m/s con 10 Hz o más.",
    "En pruebas de 1/4 de milla, la velocidad final determina la potencia efectiva.",
    "Los diferenciales con relación 4.10 permiten más aceleración pero menor velocidad máxima."
)


/**
 * Every conversion renders its value only through here, so changing the pattern changes every
 * result at once.
 */
private fun format(value: Double) = decimalFormat.format(value)

// ============================
// 🔹 Presión
// ============================
fun psiToBar(psi: Double) = ConversionResult(
    result = format(psi * 0.0689476),
    curiosity = pressureCuriosities.random()
)

/**
 * Dividing by the psiToBar factor keeps the pair consistent, so a round trip differs only by
 * floating error and display rounding.
 */
fun barToPsi(bar: Double) = ConversionResult(
    result = format(bar / 0.0689476),
    curiosity = pressureCuriosities.random()
)

/**
 * The factor is 100 times the bar factor, matching 1 bar = 100 kPa. Example: 30 psi gives
 * 206.8428.
 */
fun psiToKpa(psi: Double) = ConversionResult(
    result = format(psi * 6.89476),
    curiosity = pressureCuriosities.random()
)

fun kpaToPsi(kpa: Double) = ConversionResult(
    result = format(kpa / 6.89476),
    curiosity = pressureCuriosities.random()
)

fun hpaToKpa(hpa: Double) = ConversionResult(
    result = format(hpa * 0.1),
    curiosity = pressureCuriosities.random()
)

/**
 * Dividing by 0.1 can leave floating noise, as in 101.3 / 0.1 giving a value a hair under 1013.
 * The five-digit formatting shows it as "1013".
 */
fun kpaToHpa(kpa: Double) = ConversionResult(
    result = format(kpa / 0.1),
    curiosity = pressureCuriosities.random()
)

// ============================
// 🔹 Torque
// ============================
fun nmToFtLb(nm: Double) = ConversionResult(
    result = format(nm * 0.737562),
    curiosity = torqueCuriosities.random()
)

/**
 * Example: 100 Nm through nmToFtLb gives 73.7562, and 73.7562 back through here gives 100.
 */
fun ftLbToNm(ftLb: Double) = ConversionResult(
    result = format(ftLb / 0.737562),
    curiosity = torqueCuriosities.random()
)

/**
 * Example: 100 Nm becomes 10.1972 kg·m.
 */
fun nmToKgm(nm: Double) = ConversionResult(
    result = format(nm * 0.101972),
    curiosity = torqueCuriosities.random()
)

fun kgmToNm(kgm: Double) = ConversionResult(
    result = format(kgm / 0.101972),
    curiosity = torqueCuriosities.random()
)

// ============================
// 🔹 Temperatura
// ============================
fun celsiusToFahrenheit(c: Double) = ConversionResult(
    result = format((c * 9/5) + 32),
    curiosity = temperatureCuriosities.random()
)

/**
 * The subtraction is done first, then * 5, then / 9, all in Double. Example: 212 °F gives 180 * 5
 * / 9 = 100.
 */
fun fahrenheitToCelsius(f: Double) = ConversionResult(
    result = format((f - 32) * 5/9),
    curiosity = temperatureCuriosities.random()
)

/**
 * Only an offset is added, so 0 gives 273.15 rather than 0. Example: 25 °C gives 298.15.
 */
fun celsiusToKelvin(c: Double) = ConversionResult(
    result = format(c + 273.15),
    curiosity = temperatureCuriosities.random()
)

fun kelvinToCelsius(k: Double) = ConversionResult(
    result = format(k - 273.15),
    curiosity = temperatureCuriosities.random()
)

/**
 * The formula goes through Celsius and then adds the Kelvin offset. Example: 32 °F gives 273.15.
 */
fun fahrenheitToKelvin(f: Double) = ConversionResult(
    result = format((f - 32) * 5/9 + 273.15),
    curiosity = temperatureCuriosities.random()
)

/**
 * Example: 300 K gives 26.85 * 9 / 5 + 32 = 80.33. Any floating noise is removed by the five-digit
 * formatting.
 */
fun kelvinToFahrenheit(k: Double) = ConversionResult(
    result = format((k - 273.15) * 9/5 + 32),
    curiosity = temperatureCuriosities.random()
)

// ============================
// 🔹 Longitud
// ============================
fun mmToCm(mm: Double) = ConversionResult(
    result = format(mm / 10),
    curiosity = lengthCuriosities.random()
)

fun cmToMm(cm: Double) = ConversionResult(
    result = format(cm * 10),
    curiosity = lengthCuriosities.random()
)

fun mmToM(mm: Double) = ConversionResult(
    result = format(mm / 1000),
    curiosity = lengthCuriosities.random()
)

fun mToMm(m: Double) = ConversionResult(
    result = format(m * 1000),
    curiosity = lengthCuriosities.random()
)

/**
 * Example: 25.4 mm gives 1.00000054, which formats to "1".
 */
fun mmToInches(mm: Double) = ConversionResult(
    result = format(mm * 0.0393701),
    curiosity = lengthCuriosities.random()
)

/**
 * The factor is a rounded reciprocal, so the result is not exact. Example: 1 inch gives about
 * 25.3999863, shown as "25.39999".
 */
fun inchesToMm(inches: Double) = ConversionResult(
    result = format(inches / 0.0393701),
    curiosity = lengthCuriosities.random()
)

/**
 * Example: 304.8 mm gives about 1.00000003 ft, shown as "1".
 */
fun mmToFt(mm: Double) = ConversionResult(
    result = format(mm * 0.00328084),
    curiosity = lengthCuriosities.random()
)

fun ftToMm(ft: Double) = ConversionResult(
    result = format(ft / 0.00328084),
    curiosity = lengthCuriosities.random()
)

// ============================
// 🔹 Volumen
// ============================
fun litersToGallons(l: Double) = ConversionResult(
    result = format(l * 0.264172),
    curiosity = volumeCuriosities.random()
)

/**
 * Example: 1 gallon is 1 / 0.264172, about 3.785412, shown as "3.78541".
 */
fun gallonsToLiters(gal: Double) = ConversionResult(
    result = format(gal / 0.264172),
    curiosity = volumeCuriosities.random()
)

fun litersToMl(l: Double) = ConversionResult(
    result = format(l * 1000),
    curiosity = volumeCuriosities.random()
)

fun mlToLiters(ml: Double) = ConversionResult(
    result = format(ml / 1000),
    curiosity = volumeCuriosities.random()
)

/**
 * This uses the same factor as litersToMl because 1 cm³ equals 1 mL, so both give identical text
 * for the same input.
 */
fun litersToCm3(l: Double) = ConversionResult(
    result = format(l * 1000),
    curiosity = volumeCuriosities.random()
)

fun cm3ToLiters(cm3: Double) = ConversionResult(
    result = format(cm3 / 1000),
    curiosity = volumeCuriosities.random()
)

// ============================
// 🔹 Velocidad
// ============================
fun kmhToMph(kmh: Double) = ConversionResult(
    result = format(kmh * 0.621371),
    curiosity = speedCuriosities.random()
)

fun mphToKmh(mph: Double) = ConversionResult(
    result = format(mph / 0.621371),
    curiosity = speedCuriosities.random()
)

/**
 * Example: 90 km/h gives 25 m/s.
 */
fun kmhToMs(kmh: Double) = ConversionResult(
    result = format(kmh / 3.6),
    curiosity = speedCuriosities.random()
)

/**
 * The inverse of kmhToMs. Example: 25 m/s gives 90 km/h.
 */
fun msToKmh(ms: Double) = ConversionResult(
    result = format(ms * 3.6),
    curiosity = speedCuriosities.random()
)
