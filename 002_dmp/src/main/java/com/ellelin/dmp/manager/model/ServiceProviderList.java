/*
 * Wraps a list of ServiceProvider entries as a single object with value equality on that list.
 * getServices never returns null, because an empty list stands in for an unset field.
 */
package com.ellelin.dmp.manager.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ServiceProviderList {

    private List<ServiceProvider> services;

    public ServiceProviderList() {
    }

    public ServiceProviderList(List<ServiceProvider> services) {
        this.services = services;
    }

    public List<ServiceProvider> getServices() {
        // A null field yields a new empty list on every call, so items added to that result are
        // not kept and the field stays null.
        return services == null ? new ArrayList<>() : services;
    }

    public void setServices(List<ServiceProvider> services) {
        this.services = services;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ServiceProviderList)) {
            return false;
        }

        ServiceProviderList that = (ServiceProviderList) other;

        // Compares the raw field, so a null list and an empty list are unequal even though
        // getServices returns an empty list for both.
        return Objects.equals(services, that.services);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(services);
    }
}
