/*
 * Filters file names for a FilenameFilter caller by passing each call to one of two static
 * CrashlyticsReportPersistence checks, picked by the kind fixed at construction.
 */
package app.crashreport;

import com.google.firebase.crashlytics.internal.persistence.CrashlyticsReportPersistence;

import java.io.File;
import java.io.FilenameFilter;

public final class ReportFilter implements FilenameFilter {
    public final int kind;

    public ReportFilter(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean accept(File file, String filename) {
        // Only 0 routes to a; every other value, negatives included, routes to b.
        switch (this.kind) {
            case 0:
                return CrashlyticsReportPersistence.a(file, filename);
            default:
                return CrashlyticsReportPersistence.b(file, filename);
        }
    }
}
