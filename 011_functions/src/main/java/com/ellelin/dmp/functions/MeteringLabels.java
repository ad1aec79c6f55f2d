package com.ellelin.dmp.functions;

/**
 * Names of the metering labels.
 */
public final class MeteringLabels {

    public static final String TENANT_ID = "com_ellelin_dmp_tenantId";

    public static final String SOLUTION_ID = "com_ellelin_meter_solution_id";

    /**
     * Labels carried by the X-Fico-Metering header, in the order of the
     * space-separated values of the header.
     */
    public static final String[] HEADER_LABELS = { TENANT_ID, SOLUTION_ID };

    private MeteringLabels() {
    }
}
