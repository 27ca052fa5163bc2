package com.brarafen.aptoolspro.reports.vm

enum class EngineType { GASOLINA, DIESEL }
