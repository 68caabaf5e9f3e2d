/* Stand-in for the host program: a reference parameter of a DMA service and its possible values. */
package com.st.microxplorer.mcu;

import java.util.ArrayList;
import java.util.List;

public class RefParameter {

    private final String name;
    private final String comment;
    private final String type;
    private final String defaultValue;
    private final double displayMin;
    private final double displayMax;
    private final boolean visible;
    /** Pattern of the request names that the parameter applies to. */
    private final String requests;
    final List<ParamValue> possibleValues = new ArrayList<>();

    RefParameter(String name, String comment, String type, String defaultValue, double displayMin, double displayMax,
            boolean visible, String requests) {
        this.name = name;
        this.comment = comment;
        this.type = type;
        this.defaultValue = defaultValue;
        this.displayMin = displayMin;
        this.displayMax = displayMax;
        this.visible = visible;
        this.requests = requests;
    }

    public String getName() {
        return name;
    }

    public String getComment() {
        return comment;
    }

    /** "list" or "integer". */
    public String getType() {
        return type;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public List<ParamValue> getPossibleValues() {
        return possibleValues;
    }

    public boolean isVisible() {
        return visible;
    }

    public double getDisplayMin() {
        return displayMin;
    }

    public double getDisplayMax() {
        return displayMax;
    }

    /** True when the parameter applies to the request with this id. */
    public boolean isInUse(String requestId) {
        return appliesTo(requestId.replaceFirst("#\\d+$", ""));
    }

    boolean appliesTo(String requestName) {
        return requestName.matches(requests);
    }

    ParamValue getParamValue(String value) {
        for (ParamValue paramValue : possibleValues) {
            if (paramValue.getValue().equals(value)) {
                return paramValue;
            }
        }
        return null;
    }

    public static class ParamValue {

        private final String value;
        private final String comment;
        private final String errorCondition;
        private final String errorDiagnostic;

        ParamValue(String value, String comment, String errorCondition, String errorDiagnostic) {
            this.value = value;
            this.comment = comment;
            this.errorCondition = errorCondition;
            this.errorDiagnostic = errorDiagnostic;
        }

        public String getValue() {
            return value;
        }

        public String getComment() {
            return comment;
        }

        /** Empty when the value is always allowed. */
        public String getErrorCondition() {
            return errorCondition;
        }

        /** Shown without its first character, a marker. */
        public String getErrorDiagnostic() {
            return errorDiagnostic;
        }
    }
}
