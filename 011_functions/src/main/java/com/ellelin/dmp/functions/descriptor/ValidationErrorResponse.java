package com.ellelin.dmp.functions.descriptor;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Error body returned when a function's validation fails.
 */
@XmlRootElement
public class ValidationErrorResponse extends ErrorResponse {

    public ValidationErrorResponse() {}
}
