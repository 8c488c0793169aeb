// Stand-in for the maker's machine-learning library (com.zlabs.ml): a trained multivariate model: feature scaling, the main directions of the data and the residual threshold.
package com.zlabs.ml.algo.anomalydetection.matrixsketching;

import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.linear.RealVector;

class SketchModel {

    final double[] mean;
    final double[] scale;
    final RealMatrix directions;
    final double threshold;

    SketchModel(double[] mean, double[] scale, RealMatrix directions, double threshold) {
        this.mean = mean;
        this.scale = scale;
        this.directions = directions;
        this.threshold = threshold;
    }

    /** The length of the part of the (scaled) point that the main directions do not explain. */
    static double residual(double[] point, double[] mean, double[] scale, RealMatrix directions) {
        double[] x = new double[point.length];
        for (int j = 0; j < x.length; j++) {
            x[j] = (point[j] - mean[j]) / scale[j];
        }
        RealVector v = new org.apache.commons.math3.linear.ArrayRealVector(x);
        RealVector projected = directions.operate(directions.transpose().operate(v));
        return v.subtract(projected).getNorm();
    }

    double residual(double[] point) {
        return residual(point, mean, scale, directions);
    }
}
