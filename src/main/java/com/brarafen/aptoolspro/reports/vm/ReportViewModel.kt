/*
 * Builds and holds the vehicle inspection checklist shown to the user, and hands it to PDF export.
 * The engine and pack properties are Compose state. applySelection stores them and rebuilds the
 * shared form's item list from one of four hard-coded definition lists. Each extended list is the
 * matching basic list followed by more sections. addAdvancedPoints upgrades a basic checklist in
 * place by appending only the extended items that are missing, while titlesFor reads the same
 * lists without touching the form. generatePdf passes the current form, with any edits, to the PDF
 * generator.
 */
package com.brarafen.aptoolspro.reports.vm

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import com.brarafen.aptoolspro.reports.model.InspectionFormState
import com.brarafen.aptoolspro.reports.model.InspectionItemState
import com.brarafen.aptoolspro.reports.model.WorkshopProfile
import com.brarafen.aptoolspro.reports.pdf.PdfGenerator

class ReportViewModel : ViewModel() {
    /**
     * Single form instance for the view model's whole lifetime. applySelection and
     * addAdvancedPoints change its items list in place rather than replacing the object, so any
     * holder of this reference sees their changes.
     */
    val form = InspectionFormState()

    /**
     * Compose-observed engine choice, starting at GASOLINA. The private setter means it only
     * changes through applySelection, which also rebuilds the items to match.
     */
    var engine: EngineType by mutableStateOf(EngineType.GASOLINA)
        private set
    /**
     * Starts at BASIC. Unlike engine, its setter is internal, so other code in the module can
     * change pack without rebuilding form.items. applySelection and addAdvancedPoints set it
     * together with the items they build.
     */
    var pack: ChecklistPack by mutableStateOf(ChecklistPack.BASIC)
        internal set

    /**
     * Fills the form with the gasoline basic list (5 section headers and 16 items, 21 rows) on
     * creation. This runs after form, engine and pack are initialized because it comes after them
     * in the class body. Placed above them, it would read properties that are not set up yet.
     */
    init { applySelection(engine, pack) }

    /**
     * Static definition of one checklist row. The section flag marks a header row, and titlesFor
     * and addAdvancedPoints skip such rows.
     */
    private data class ItemDef(val title: String, val instructions: String = "", val section: Boolean = false)
    /**
     * Header rows carry only a title; the named argument leaves instructions at its empty default.
     */
    private fun sectionHeader(title: String) = ItemDef(title, section = true)

    /**
     * Replaces the whole checklist with the list for the given engine and pack. Each row becomes a
     * new InspectionItemState, so whatever the previous items held is discarded, even when the
     * same selection is applied again.
     */
    fun applySelection(newEngine: EngineType, newPack: ChecklistPack) {
        /**
         * Both properties are assigned before the when below reads them, so the chosen list always
         * matches the stored selection.
         */
        engine = newEngine
        pack = newPack
        /**
         * Clearing first means the result never mixes rows from an earlier selection or from
         * addAdvancedPoints.
         */
        form.items.clear()

        /**
         * Example: DIESEL with EXTENDED gives dieselPro. That is the 25 basic rows plus 21 extra
         * rows (7 headers and 14 items), 46 rows in total with headers included.
         */
        val defs = when (engine) {
            // Same selection rule as titlesFor: BASIC picks the lite list, and every other pack
            // picks the pro list, which itself begins with the lite list.
            EngineType.GASOLINA -> if (pack == ChecklistPack.BASIC) gasLite() else gasPro()
            EngineType.DIESEL -> if (pack == ChecklistPack.BASIC) dieselLite() else dieselPro()
        }
        /**
         * Rows keep the definition order, so each header stays directly above the items of its
         * section.
         */
        defs.forEach { d ->
            form.items.add(InspectionItemState(title = d.title, instructions = d.instructions, section = d.section))
        }
    }

    /**
     * Upgrades a basic checklist to the extended one without clearing it, so existing items keep
     * their state. Only missing non-header items are appended, at the end. The extended section
     * headers are not added, so the new items follow the last basic section instead of being
     * grouped as applySelection would group them.
     */
    fun addAdvancedPoints() {
        // Añade NUEVOS puntos PRO sin borrar los básicos:
        if (pack == ChecklistPack.EXTENDED) return // ya están de inicio
        // Picks the extended list for the current engine. Its first part repeats the basic list,
        // and the title check below filters that part out.
        val defs = when (engine) {
            EngineType.GASOLINA -> gasPro()
            EngineType.DIESEL -> dieselPro()
        }
        // Matching is by title only, and the set also includes header titles. A pro item whose
        // title already appears anywhere in the form is skipped.
        val currentTitles = form.items.map { it.title }.toSet()
        // Worked example for GASOLINA after a basic selection: the form holds 16 item titles and
        // gasPro has 33 items. The 16 shared titles are dropped and 17 items are appended, taking
        // the form from 21 to 38 rows. For DIESEL, 14 items are appended, taking the form from 25
        // to 39 rows.
        val extras = defs.filter { !it.section && it.title !in currentTitles }
        // Appended rows are always created as non-header items carrying the definition's
        // instructions.
        extras.forEach { d ->
            form.items.add(InspectionItemState(title = d.title, instructions = d.instructions, section = false))
        }
        // Set after appending, so a second call returns at the guard and adds nothing twice.
        pack = ChecklistPack.EXTENDED
    }

    /**
     * Delegates to PdfGenerator with the live form, so the output reflects the items as they are
     * at call time. profile defaults to null when the caller has none, and the returned Uri comes
     * straight from the generator.
     */
    fun generatePdf(ctx: Context, profile: WorkshopProfile? = null): Uri {
        return PdfGenerator.generateInspectionPdf(ctx, form, profile)
    }

    /** ====== DEFINICIONES DE ÍTEMS (con instrucciones en español) ====== **/

    private fun gasLite(): List<ItemDef> = listOf(
        sectionHeader("Seguridad y exterior"),
        ItemDef(
            "Luces y señalización exterior",
            "Verificar bajas, altas, neblineros, direccionales, freno y reversa. Comprobar enfoque y funcionamiento bilateral. Si hay focos quemados, humedad en faros o difusores opacos, recomendar al cliente sustitución o reparación y ajuste de enfoque."
        ),
        ItemDef(
            "Bocina",
            "Comprobar activación y volumen suficiente. Si no opera, revisar fusible, relé y volante. Si el sonido es débil o intermitente, recomendar al cliente diagnóstico eléctrico y reemplazo del claxon si corresponde."
        ),
        ItemDef(
            "Indicadores en tablero (testigos)",
            "Al dar contacto deben encender y, al arrancar, apagarse. Si permanecen encendidos MIL, ABS o Airbag, registrar y recomendar al cliente diagnóstico OBD-II para determinar códigos y causas."
        ),

        sectionHeader("Visibilidad"),
        ItemDef(
            "Limpiaparabrisas (paletas)",
            "Activar. El barrido debe ser uniforme, sin rayas ni saltos. Si hay grietas, caucho endurecido o vibración, recomendar al cliente reemplazo de paletas y limpieza del parabrisas."
        ),
        ItemDef(
            "Chorros lavaparabrisas (boquillas)",
            "Verificar pulverizado y orientación. Destapar boquillas si están obstruidas. Si la bomba no acciona o el depósito pierde, recomendar al cliente reparación y rellenado con fluido adecuado."
        ),

        sectionHeader("Motor – básico"),
        ItemDef(
            "Fugas visibles (aceite/refrigerante/otros)",
            "Inspección visual en cárter, tapa de válvulas, radiador, mangueras y conexiones. Evidencias: humedad, goteo, manchas o olores. Si se detecta, recomendar al cliente localizar origen y reparar antes de un uso prolongado."
        ),
        ItemDef(
            "Aceite del motor – nivel/estado",
            "Medir con varilla en plano y con motor frío (o 5 min tras apagar). Nivel entre marcas. Si está bajo, diluido con combustible o muy degradado, recomendar al cliente completar y programar cambio con filtro y ver causa de consumo."
        ),
        ItemDef(
            "Refrigerante – nivel y concentración",
            "No abrir en caliente. Revisar nivel en depósito y condición. Referencia: 50% típico según clima (usar refractómetro si disponible). Si hay mezcla inadecuada, óxido o contaminación, recomendar al cliente servicio de sistema de enfriamiento."
        ),
        ItemDef(
            "Correa de accesorios / tensores",
            "Buscar grietas, deshilachado, brillo (patinaje) o ruidos en tensores/poleas. Si hay desgaste o ruido anormal, recomendar al cliente cambio de correa y revisión de poleas/tensor."
        ),
        ItemDef(
            "Batería – inspección básica",
            "Bornes limpios y firmes, sin sulfatación. Sujeción correcta. Referencia: tensión en reposo ~12.6 V. Si hay arranque lento, bornes sulfatados o sujeción floja, recomendar al cliente servicio de cargas y limpieza/cambio de bornes."
        ),

        sectionHeader("Frenos y ruedas"),
        ItemDef(
            "Pastillas y discos de freno",
            "Inspeccionar visualmente: pastilla ≥3–4 mm, disco sin grietas ni surcos profundos. Si hay ruidos, vibración o espesor crítico, recomendar al cliente medición con herramientas y servicio de frenos."
        ),
        ItemDef(
            "Llantas – presión en frío",
            "Ajustar a la etiqueta del fabricante (marco de puerta). Revisar repuesto. Si se detectan pérdidas recurrentes o válvulas dañadas, recomendar al cliente revisión de neumático/rueda."
        ),
        ItemDef(
            "Llantas – desgaste y fecha (DOT)",
            "Medir dibujo (mínimo legal 1.6 mm). Desgaste irregular sugiere alineación/suspensión. Leer DOT: 4 últimos dígitos (semana/año). Si está vencido o con grietas, recomendar al cliente reemplazo."
        ),
        ItemDef(
            "Torque de ruedas (reapriete)",
            "Aplicar torquímetro siguiendo patrón en cruz. Valor según fabricante (típico 80–140 Nm). Recomendar al cliente reapriete a los 50 km tras desmontaje."
        ),

        sectionHeader("Confort y carrocería"),
        ItemDef(
            "Aire acondicionado – rendimiento",
            "Temperatura en rejillas ~8–12 °C según ambiente; verificar velocidades del soplador y escuchar ruidos. Si el rendimiento es pobre, recomendar al cliente diagnóstico de presiones y posible servicio."
        ),
        ItemDef(
            "Bisagras/pestillos – limpieza y lubricación",
            "Limpiar puntos de giro y pestillos; aplicar lubricante adecuado. Si hay juego excesivo o cierre difícil, recomendar al cliente ajuste o sustitución de herrajes."
        )
    )

    /**
     * Extended gasoline list: the full basic list followed by 8 more section headers and 17 items.
     * Its first 21 rows are therefore identical to gasLite, which lets addAdvancedPoints tell the
     * added items apart by title.
     */
    private fun gasPro(): List<ItemDef> = gasLite() + listOf(
        sectionHeader("Admisión y PCV"),
        ItemDef(
            "Filtro de aire del motor",
            "Inspeccionar elemento. Si está saturado u oscurecido, explicar restricción de caudal y recomendar al cliente reemplazo o limpieza (si es lavable) con pieza especificada."
        ),
        ItemDef(
            "Admisión/vacío – fugas",
            "Revisar mangueras rajadas o sueltas y cuerpo de mariposa sucio. Si hay prueba de humo o spray, aplicarla. Con escáner, observar STFT/LTFT elevados. Si hay fuga o suciedad, recomendar al cliente corrección y limpieza."
        ),
        ItemDef(
            "PCV (ventilación de cárter)",
            "Verificar que la válvula PCV no esté bloqueada ni mangueras colapsadas. Síntomas: consumo de aceite o ralentí inestable. Recomendar al cliente reemplazo de válvula/mangueras si se encuentra anomalía."
        ),

        sectionHeader("Sistema de carga/arranque"),
        ItemDef(
            "Sistema de carga/arranque (alternador/arranque)",
            "Medir con multímetro: en marcha 13.8–14.5 V. Durante arranque no debe caer < 9.6 V por más de 2 s. Si hay ruidos o valores fuera de rango, recomendar al cliente prueba completa y servicio de alternador/arranque."
        ),

        sectionHeader("Combustible y escape"),
        ItemDef(
            "Filtro de combustible (si aplica)",
            "Revisar historial y síntomas (tirones/falta de potencia). Si está vencido o restringido, recomendar al cliente reemplazo preventivo según plan de mantenimiento."
        ),
        ItemDef(
            "Sistema de escape – fugas/soportes/catalizador",
            "Inspeccionar uniones, soportes y posibles fugas. Si hay pérdida de potencia o temperaturas elevadas, sospechar restricción en catalizador y recomendar al cliente diagnóstico especializado."
        ),

        sectionHeader("Transmisión"),
        ItemDef(
            "Transmisión/embrague – fugas/operación",
            "Ver si hay fugas, olor a quemado, patinamiento o cambios duros. Verificar nivel según fabricante. Si hay síntomas, recomendar al cliente servicio de transmisión o embrague."
        ),

        sectionHeader("Dirección y suspensión"),
        ItemDef(
            "Dirección – holguras/ruidos",
            "Comprobar juego en volante, estado de fuelles y posibles fugas. Ruidos al girar pueden indicar fluido bajo o rodamiento. Recomendar al cliente corrección y alineación si procede."
        ),
        ItemDef(
            "Suspensión – amortiguadores/bujes",
            "Buscar fugas de aceite en amortiguadores y juego en bujes/terminales. Si hay rebote excesivo o ruido, recomendar al cliente reemplazo de componentes y alineación."
        ),
        ItemDef(
            "Alineación – síntomas",
            "Si el volante está descentrado, hay deriva o desgaste irregular, recomendar al cliente alineación y revisión de suspensión."
        ),

        sectionHeader("Frenos – avanzado"),
        ItemDef(
            "Líquido de frenos – color/humedad",
            "Si se dispone de probador, humedad > 3 % implica cambio. Si el color es muy oscuro, recomendar al cliente reemplazo del líquido y purga del sistema."
        ),
        ItemDef(
            "Líneas y mangueras de freno",
            "Inspeccionar fisuras, abultamientos o fugas. Ante daño, recomendar al cliente sustitución de manguera/línea y purga."
        ),
        ItemDef(
            "Freno de estacionamiento – retención",
            "Debe inmovilizar en pendiente suave y no quedar arrastrando. Si no cumple, recomendar al cliente ajuste/servicio."
        ),
        ItemDef(
            "ABS – testigo encendido",
            "Leer DTC. Inspeccionar sensores, coronas y conectores. Recomendar al cliente reparación de componente defectuoso."
        ),

        sectionHeader("Climatización"),
        ItemDef(
            "Calefacción – rendimiento",
            "Verificar temperatura y distribución. Si no calienta, revisar flujo por radiador de calefacción y termostato. Recomendar al cliente corrección si se detecta restricción."
        ),

        sectionHeader("Diagnóstico y prueba"),
        ItemDef(
            "Escaneo OBD-II (genérico)",
            "Leer DTC P0xxx y freeze-frame. Explicar causas probables y plan. Borrar códigos solo tras corregir. Recomendar al cliente seguimiento del plan de reparación."
        ),
        ItemDef(
            "Prueba de ruta – vibraciones/ruidos",
            "Registrar vibraciones por velocidad, tirones, frenado recto y respuesta de motor/transmisión. Según hallazgos, recomendar al cliente el servicio correspondiente."
        )
    )

    /**
     * Basic diesel list: the same five general sections as the gasoline list plus a
     * diesel-specific section, 6 headers and 19 items. Several titles match gasLite, but the two
     * engine lists are never combined in one form.
     */
    private fun dieselLite(): List<ItemDef> = listOf(
        sectionHeader("Seguridad y exterior"),
        ItemDef(
            "Luces y señalización exterior",
            "Comprobar bajas/altas, direccionales, freno y reversa. Ajustar enfoque y verificar focos/portalámparas. Ante fallo, recomendar al cliente sustitución del foco o reparación del circuito."
        ),
        ItemDef(
            "Bocina",
            "Activación y volumen correctos. Si no opera, revisar fusible/relé y cableado del volante. Recomendar al cliente reparación o reemplazo del claxon en caso necesario."
        ),
        ItemDef(
            "Indicadores en tablero (testigos)",
            "Si MIL/ABS/Airbag permanecen encendidos, registrar y recomendar al cliente diagnóstico con escáner para definir intervención."
        ),

        sectionHeader("Visibilidad"),
        ItemDef(
            "Limpiaparabrisas (paletas)",
            "Barrido sin rayas ni ruidos. Si el caucho está duro o con grietas, recomendar al cliente reemplazo."
        ),
        ItemDef(
            "Chorros lavaparabrisas (boquillas)",
            "Orientación y caudal adecuados; destapar boquillas si hay obstrucción. Si la bomba no acciona, recomendar al cliente revisión eléctrica o reemplazo."
        ),

        sectionHeader("Motor – básico"),
        ItemDef(
            "Fugas visibles (aceite/refrigerante/combustible)",
            "Inspeccionar motor, radiador, líneas y retorno de inyectores. Si hay olor o humedad, recomendar al cliente localizar y reparar la fuga de inmediato."
        ),
        ItemDef(
            "Aceite del motor – nivel/estado",
            "Medir en plano; evaluar color/viscosidad. Si está degradado o bajo, recomendar al cliente cambio con filtro y revisar intervalos."
        ),
        ItemDef(
            "Refrigerante – nivel y concentración",
            "Ver depósito/mangueras; 50 % típico. No abrir en caliente. Si hay corrosión o mezcla incorrecta, recomendar al cliente servicio de enfriamiento."
        ),
        ItemDef(
            "Correa de accesorios / tensores",
            "Desgaste/grietas y ruidos en poleas. Si hay patinaje o ruido, recomendar al cliente cambio de correa y revisión de tensores."
        ),
        ItemDef(
            "Batería – inspección básica",
            "Bornes limpios y sujeción firme. Si hay arranque lento o sulfatación, recomendar al cliente servicio de batería."
        ),

        sectionHeader("Específicos diésel – básico"),
        ItemDef(
            "Bujías de precalentamiento (si aplica)",
            "Confirmar funcionamiento (testigo y arranque en frío). Si se dispone de equipo, medir resistencia/caída de tensión. Ante falla, recomendar al cliente reemplazo de las bujías defectuosas."
        ),
        ItemDef(
            "Filtro de gasoil / separador de agua",
            "Comprobar estado y presencia de agua. Si hay saturación o agua, recomendar al cliente reemplazo del filtro y drenaje del separador."
        ),
        ItemDef(
            "Humo/olor de escape (ralentí)",
            "Azul: aceite; negro: mezcla rica; blanco: combustible/compresión. Documentar y recomendar al cliente diagnóstico específico según color."
        ),

        sectionHeader("Frenos y ruedas"),
        ItemDef(
            "Pastillas y discos de freno",
            "Revisar espesor y condición. Si hay ruidos, vibración o espesor crítico, recomendar al cliente servicio de frenos."
        ),
        ItemDef(
            "Llantas – presión en frío",
            "Ajustar a la especificación; revisar repuesto. Ante pérdidas, recomendar al cliente revisión de válvulas y neumático."
        ),
        ItemDef(
            "Llantas – desgaste y fecha (DOT)",
            "Profundidad ≥ 1.6 mm, desgaste uniforme. DOT: semana/año. Si está vencido o con grietas, recomendar al cliente reemplazo."
        ),
        ItemDef(
            "Torque de ruedas (reapriete)",
            "Aplicar torque recomendado y patrón en cruz. Recomendar al cliente reapriete a los 50 km tras servicio de llantas."
        ),

        sectionHeader("Confort y carrocería"),
        ItemDef(
            "Aire acondicionado – rendimiento",
            "Temperatura en rejilla acorde y sin ruidos de compresor. Si hay bajo rendimiento, recomendar al cliente diagnóstico de presiones y fugas."
        ),
        ItemDef(
            "Bisagras/pestillos – limpieza y lubricación",
            "Lubricar puntos de giro y pestillos. Si el cierre es duro o hay juego, recomendar al cliente ajuste o recambio."
        )
    )

    /**
     * Extended diesel list: dieselLite followed by 7 section headers and 14 items, 33 items in
     * all, the same item count as gasPro.
     */
    private fun dieselPro(): List<ItemDef> = dieselLite() + listOf(
        sectionHeader("Inyección diésel – avanzados"),
        ItemDef(
            "Retorno de inyectores – inspección visual",
            "Realizar prueba de botellas si está disponible: comparar caudal de retorno. Un desbalance notorio sugiere desgaste. Recomendar al cliente prueba formal en banco y servicio del inyector afectado."
        ),
        ItemDef(
            "Alta presión (rail/bomba) – ruidos/fugas",
            "Inspeccionar fugas en conexiones y escuchar ruidos anómalos en bomba/inyectores. Olor a diésel indica pérdida. Recomendar al cliente reparación inmediata por seguridad."
        ),
        ItemDef(
            "EGR/DPF – obstrucción o códigos",
            "Si hay pérdida de potencia, regeneraciones frecuentes o DTC relacionados, recomendar al cliente limpieza/diagnóstico de EGR y DPF y revisión de sensores diferenciales."
        ),
        ItemDef(
            "AdBlue/DEF (si aplica) – nivel y calidad",
            "Verificar nivel y mensajes en tablero. Evitar cristalización por mala calidad. Recomendar al cliente rellenado con fluido especificado y limpieza si hay cristalización."
        ),

        sectionHeader("Admisión y turbo"),
        ItemDef(
            "Turbo – ruidos/juego",
            "Escuchar silbidos o rozamiento. Revisar mangueras de presión y juego axial/radial (como referencia). Humo en carga = alerta. Recomendar al cliente evaluación de turbo si hay síntomas."
        ),
        ItemDef(
            "Admisión – fugas de aire (antes/después del turbo)",
            "Revisar manguitos y abrazaderas; aplicar pruebas de presión o humo si hay. Ante fugas, recomendar al cliente sustitución de manguitos/ajuste."
        ),

        sectionHeader("Escape y combustible"),
        ItemDef(
            "Sistema de escape – fugas/soportes",
            "Inspeccionar uniones, soportes y catalizador. Si hay fuga o soporte roto, recomendar al cliente reparación para evitar gases en cabina y pérdida de rendimiento."
        ),

        sectionHeader("Transmisión y chasis"),
        ItemDef(
            "Transmisión – fugas/operación",
            "Cambios duros o resbalamiento requieren diagnóstico. Verificar nivel y condición del fluido. Recomendar al cliente servicio según hallazgos."
        ),
        ItemDef(
            "Dirección y suspensión",
            "Juego o ruidos en bujes/terminales/fuelles. Recomendar al cliente reemplazo de componentes y alineación."
        ),

        sectionHeader("Frenos – avanzado"),
        ItemDef(
            "Freno de estacionamiento y ABS",
            "Confirmar retención en pendiente y que el ABS no presente testigo. Si hay DTC, recomendar al cliente diagnóstico y reparación."
        ),
        ItemDef(
            "Líquido/líneas de freno",
            "Comprobar color/humedad y fisuras/fugas en líneas. Si hay degradación o daño, recomendar al cliente cambio de líquido y reparación de líneas."
        ),

        sectionHeader("Climatización y diagnóstico"),
        ItemDef(
            "Calefacción – rendimiento",
            "Verificar temperatura y distribución. Si no calienta, revisar flujo en radiador de calefacción/termostato. Recomendar al cliente corrección."
        ),
        ItemDef(
            "Escaneo OBD (sistemas diésel)",
            "Leer DTC y parámetros (rail, MAF/MAP, temperatura, EGR/DPF). Explicar hallazgos y recomendar al cliente el plan de reparación."
        ),

        sectionHeader("Prueba de ruta"),
        ItemDef(
            "Prueba de ruta – vibraciones/ruidos",
            "Evaluar vibraciones, tirones, frenado recto y respuesta en carga. Documentar y recomendar al cliente el servicio específico según el síntoma."
        )
    )

    /** Títulos (sin encabezados de sección) del checklist para el motor y paquete indicados */
    fun titlesFor(engine: EngineType, pack: ChecklistPack): List<String> = when (engine) {
        // The parameters shadow the engine and pack properties. This function therefore reads only
        // its arguments and never touches form or the current selection, and each call rebuilds
        // the definition lists.
        EngineType.GASOLINA -> if (pack == ChecklistPack.BASIC) gasLite() else gasPro()
        // Header rows are removed before mapping to titles. Example: (GASOLINA, BASIC) yields 16
        // titles, and any non-BASIC pack yields 33 titles for either engine.
        EngineType.DIESEL -> if (pack == ChecklistPack.BASIC) dieselLite() else dieselPro()
    }.filter { !it.section }.map { it.title }
}
