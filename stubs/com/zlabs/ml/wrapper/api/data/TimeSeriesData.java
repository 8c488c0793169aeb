// Stand-in for the maker's machine-learning library (com.zlabs.ml): observations, one a line: "time,value[,value...]" (time in epoch milliseconds).
package com.zlabs.ml.wrapper.api.data;

import java.util.ArrayList;
import java.util.List;

import com.zlabs.ml.wrapper.exception.MLException;

public class TimeSeriesData {

    private final List<Long> times = new ArrayList<>();
    private final List<double[]> values = new ArrayList<>();

    public TimeSeriesData(List<String> lines) throws MLException {
        for (String line : lines) {
            String[] fields = line.split(",");
            if (fields.length < 2) {
                throw new MLException("Not a \"time,value\" line: " + line);
            }
            try {
                times.add(Long.parseLong(fields[0].trim()));
                double[] row = new double[fields.length - 1];
                for (int i = 1; i < fields.length; i++) {
                    row[i - 1] = Double.parseDouble(fields[i].trim());
                }
                values.add(row);
            } catch (NumberFormatException e) {
                throw new MLException("Not a number in line: " + line);
            }
        }
    }

    public List<Long> getTimes() {
        return times;
    }

    public List<double[]> getValues() {
        return values;
    }
}
