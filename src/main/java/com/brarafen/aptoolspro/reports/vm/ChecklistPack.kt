package com.brarafen.aptoolspro.reports.vm

/**
 * BASIC is the "Lite" checklist, EXTENDED the "Pro" one.
 */
enum class ChecklistPack { BASIC, EXTENDED }
