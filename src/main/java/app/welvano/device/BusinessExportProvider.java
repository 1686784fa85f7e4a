/*
 * Subclasses FileProvider without adding any code, so all its behavior comes from FileProvider.
 */
package app.welvano.device;

import androidx.core.content.FileProvider;

public final class BusinessExportProvider extends FileProvider {
}
