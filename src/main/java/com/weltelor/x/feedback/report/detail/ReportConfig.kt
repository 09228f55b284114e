/*
 * Holds the highest number of images a report may attach.
 */
package com.weltelor.x.feedback.report.detail

object ReportConfig {
    const val MAX_IMAGES = 6
}
