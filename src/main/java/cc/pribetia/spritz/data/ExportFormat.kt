/*
 * Defines three export formats, each pairing a query-parameter value, file extension, MIME type
 * and display label.
 */
package cc.pribetia.spritz.data

enum class ExportFormat(
  val queryParam:String,
  val extension:String,
  val mimeType:String,
  val label:String,
) {
  /**
   * Excel maps to the xlsx spreadsheet type, not legacy xls.
   */
  EXCEL("excel","xlsx","application/vnd.openxmlformats-officedocument.spreadsheetml.sheet","Export - Excel"),
  CSV  ("csv",  "csv" ,"text/csv",                                                          "Export - CSV"  ),
  JPG  ("jpg",  "jpg" ,"image/jpeg",                                                        "Export - JPG"  ),
}
