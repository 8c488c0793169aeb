// Stand-in for the maker's machine-learning library (com.zlabs.ml): a failed training, query or forecast.
package com.zlabs.ml.wrapper.exception;

public class MLException extends Exception {

    public MLException(String message) {
        super(message);
    }
}
