// Stand-in for the maker's machine-learning library (com.zlabs.ml): the settings of an algorithm.
package com.zlabs.ml.wrapper.api.algorithm;

public abstract class AlgorithmParameters {
}
