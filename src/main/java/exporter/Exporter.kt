/*
 * Holds the export image formats, JPEG and PNG.
 */
package exporter

object Exporter {
    enum class ExportFormat { JPEG, PNG }
}
