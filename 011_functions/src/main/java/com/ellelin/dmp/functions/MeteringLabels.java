package com.ellelin.dmp.functions;

/**
 * Names of the metering labels.
 */
public final class MeteringLabels {

    /**
     * Labels carried by the X-Fico-Metering header, in the order of the
     * space-separated values of the header.
     */
    public static final String[] HEADER_LABELS = { "com_ellelin_dmp_tenantId", "com_ellelin_meter_solution_id" };

    private MeteringLabels() {
    }
}
